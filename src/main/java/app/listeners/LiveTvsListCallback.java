/*
 * Loads the channel list for the LiveTVSActivity screen and starts its first channel. A non-empty
 * list is stored on the activity and passed to showChannels. The header then shows channel 1's
 * number, name and logo, and playChannel starts its stream.
 */
package app.listeners;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;

import retrofit2.Response;

import retrofit2.Call;

import retrofit2.Callback;


import android.view.View;

import com.teltelio.sat.samproplus.LiveTVSActivity;
import com.teltelio.sat.samproplus.R;

import app.common.util.CommonUtils;
import app.model.Channel;
import app.picasso.OkHttpDownloader;

import java.util.List;

public class LiveTvsListCallback implements Callback<List<Channel>> {


    public final LiveTVSActivity activity;

    public LiveTvsListCallback(LiveTVSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<List<Channel>> call, Throwable th) {
        // A failed call only hides the loading indicator; channels and playback are left alone.
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
        activity.loadingGif.setVisibility(View.GONE);
        List<Channel> body = response.body();
        // A null or empty list returns here, so neither activity.channels nor the shown list is
        // replaced.
        if (body == null || body.isEmpty()) {
            return;
        }
        activity.channels = response.body();
        LiveTVSActivity.showChannels(activity, response.body());
        // Always starts at index 0, shown as channel number 1; an empty or null list has already
        // returned above.
        activity.channelIndex = 0;
        activity.channelNumberText.setText(String.valueOf(activity.channelIndex + 1));
        activity.channelNameText.setText(activity.channels.get(activity.channelIndex).getName());
        // An empty image string skips the logo load and leaves channelImage as it was.
        if (!activity.channels.get(activity.channelIndex).getImage().equals("")) {
             Picasso picasso = OkHttpDownloader.picasso(activity);
             RequestCreator requestCreator = CommonUtils.buildRequest(activity.channels.get(activity.channelIndex), picasso, R.drawable.live_default, R.drawable.live_default);
            requestCreator.into(activity.channelImage, null);
        }
        // Playback receives the first channel's stream URL, licence URL and user agent.
        activity.playChannel(activity.channels.get(activity.channelIndex).getUrl(), activity.channels.get(activity.channelIndex).getLicenceUrl(), activity.channels.get(activity.channelIndex).getUserAgent());
    }
}
