package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVActivity;
import com.teltelio.sat.samproplus.R;

import app.common.util.CommonUtils;
import app.model.Channel;

import java.util.List;

/**
 * Handles a channel list by selecting and playing the first channel.
 */
public class LiveTvListCallback implements l.d_2<List<Channel>> {

    public final LiveTVActivity activity;

    @Override
    public void b(l.b_2<List<Channel>> call, Throwable th) {
        // On failure only the indicator is hidden; no channel is played.
        activity.loadingGif.setVisibility(View.GONE);
    }

    public LiveTvListCallback(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(l.b_2<List<Channel>> call, l.n<List<Channel>> response) {
        this.activity.loadingGif.setVisibility(View.GONE);
        activity.channels = response.b;
        LiveTVActivity.showChannels(activity, response.b);
        // Always starts at index 0, shown as channel number 1; an empty or null list throws on the
        // get below.
        activity.channelPosition = 0;
        activity.channelNumberView.setText(String.valueOf(activity.channelPosition + 1));
        activity.channelNameView.setText(activity.channels.get(activity.channelPosition).getName());
         c.m.a.t.b_2 pBuilder = new c.m.a.t.b_2(activity.getApplicationContext());
        pBuilder.b(new c.g.a.a_2(activity.getApplicationContext()));
        // An empty logo string skips image loading.
        if (!activity.channels.get(activity.channelPosition).getLogo().equals("")) {
             c.m.a.t picasso = pBuilder.a();
             c.m.a.x requestCreator = CommonUtils.buildRequest(activity.channels.get(activity.channelPosition), picasso, R.drawable.live_default, R.drawable.live_default);
            requestCreator.c(activity.channelImageView, null);
        }
        // Playback uses the stream URL, licence URL and user agent of the same selected channel.
        activity.playChannel(activity.channels.get(activity.channelPosition).getUrl(), activity.channels.get(activity.channelPosition).getLicenceUrl(), activity.channels.get(activity.channelPosition).getUserAgent());
    }
}
