package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVSActivity;
import com.teltelio.sat.samproplus.R;

import app.common.util.CommonUtils;
import app.model.Channel;

import java.util.List;

/**
 * Same flow as the live TV list callback, for the other live TV screen: play the first channel.
 */
public class LiveTvsListCallback implements l.d_2<List<Channel>> {


    public final LiveTVSActivity activity;

    public LiveTvsListCallback(LiveTVSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(l.b_2<List<Channel>> call, Throwable th) {
        // On failure only the indicator is hidden; nothing is played.
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void a(l.b_2<List<Channel>> call, l.n<List<Channel>> response) {
        activity.loadingGif.setVisibility(View.GONE);
        activity.channels = response.b;
        LiveTVSActivity.showChannels(activity, response.b);
        // Always starts at index 0, shown as channel number 1; an empty or null list throws on the
        // get below.
        activity.channelPosition = 0;
        activity.channelNumberText.setText(String.valueOf(activity.channelPosition + 1));
        activity.channelNameText.setText(activity.channels.get(activity.channelPosition).getName());
         c.m.a.t.b_2 pBuilder = new c.m.a.t.b_2(activity.getApplicationContext());
        pBuilder.b(new c.g.a.a_2(activity.getApplicationContext()));
        // An empty logo string skips image loading.
        if (!activity.channels.get(activity.channelPosition).getLogo().equals("")) {
             c.m.a.t picasso = pBuilder.a();
             c.m.a.x requestCreator = CommonUtils.buildRequest(activity.channels.get(activity.channelPosition), picasso, R.drawable.live_default, R.drawable.live_default);
            requestCreator.c(activity.channelImage, null);
        }
        // Playback uses the stream URL, licence URL and user agent of the same selected channel.
        activity.playChannel(activity.channels.get(activity.channelPosition).getUrl(), activity.channels.get(activity.channelPosition).getLicenceUrl(), activity.channels.get(activity.channelPosition).getUserAgent());
    }
}
