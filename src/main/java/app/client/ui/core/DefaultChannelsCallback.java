package app.client.ui.core;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVWActivity;

import java.util.List;

import app.model.Channel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the channels of a category; on the screen's first load it also plays the first of them.
 */
public class DefaultChannelsCallback implements Callback<List<Channel>> {
    public final LiveTVWActivity activity;

    public DefaultChannelsCallback(LiveTVWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
        activity.loadingGif.setVisibility(View.GONE);
        if (response.body() == null) {
            return;
        }
        boolean firstLoad = activity.channels == null;
        activity.channels = response.body();
        LiveTVWActivity.showChannels(activity, response.body());
        if (firstLoad && !activity.channels.isEmpty()) {
            activity.selectedChannelIndex = 0;
            activity.playChannel(activity.channels.get(0).getUrl());
            activity.updateChannelInfo();
        }
    }

    @Override
    public void onFailure(Call<List<Channel>> call, Throwable t) {
        activity.loadingGif.setVisibility(View.GONE);
    }
}
