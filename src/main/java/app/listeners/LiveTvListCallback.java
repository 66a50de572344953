/*
 * Loads the live TV channel list and starts the first channel. On success, the list is stored on
 * the activity and given to its list setup. The header then shows the first channel's number, name
 * and logo, and the activity's playChannel starts that channel's stream.
 */
package app.listeners;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;

import retrofit2.Response;

import retrofit2.Call;

import retrofit2.Callback;


import android.view.View;

import com.teltelio.sat.samproplus.LiveTVActivity;
import com.teltelio.sat.samproplus.R;

import app.common.util.CommonUtils;
import app.model.Channel;
import app.picasso.OkHttpDownloader;

import java.util.List;

public class LiveTvListCallback implements Callback<List<Channel>> {

    public final LiveTVActivity activity;

    @Override
    public void onFailure(Call<List<Channel>> call, Throwable th) {
        // A failed call only hides the loading indicator.
        activity.loadingGif.setVisibility(View.GONE);
    }

    public LiveTvListCallback(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
        this.activity.loadingGif.setVisibility(View.GONE);
        if (response.body() == null) {
            return;
        }
        activity.channels = response.body();
        LiveTVActivity.setChannelList(activity, response.body());
        // The list setup above runs even for an empty list; only a null body skips it.
        if (activity.channels.isEmpty()) {
            return;
        }
        // Always starts at index 0, shown as channel number 1; a null or empty list returns above
        // without selecting a channel.
        activity.channelIndex = 0;
        activity.channelNumberView.setText(String.valueOf(activity.channelIndex + 1));
        activity.channelNameView.setText(activity.channels.get(activity.channelIndex).getName());
        // An empty image string leaves the logo view unchanged.
        if (!activity.channels.get(activity.channelIndex).getImage().equals("")) {
             Picasso picasso = OkHttpDownloader.picasso(activity);
             RequestCreator requestCreator = CommonUtils.buildRequest(activity.channels.get(activity.channelIndex), picasso, R.drawable.live_default, R.drawable.live_default);
            requestCreator.into(activity.channelImageView, null);
        }
        // Playback receives the stream URL, licence URL and user agent of the same channel at
        // index 0.
        activity.playChannel(activity.channels.get(activity.channelIndex).getUrl(), activity.channels.get(activity.channelIndex).getLicenceUrl(), activity.channels.get(activity.channelIndex).getUserAgent());
    }
}
