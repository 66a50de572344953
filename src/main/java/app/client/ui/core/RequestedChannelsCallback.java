package app.client.ui.core;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVWActivity;

import java.util.List;

import app.model.Channel;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the channels of the category a link names and plays the channel it names (both 1-based).
 */
public class RequestedChannelsCallback extends DefaultChannelsCallback {

    public RequestedChannelsCallback(LiveTVWActivity activity) {
        super(activity);
    }

    @Override
    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
        activity.loadingGif.setVisibility(View.GONE);
        if (response.body() == null) {
            return;
        }
        activity.channels = response.body();
        LiveTVWActivity.showChannels(activity, response.body());
        activity.selectedCategoryIndex = Integer.parseInt(activity.catId) - 1;
        activity.selectedChannelIndex = activity.chId == null || activity.chId.isEmpty() ? 0 : Integer.parseInt(activity.chId) - 1;
        if (activity.selectedChannelIndex < 0 || activity.selectedChannelIndex >= activity.channels.size()) {
            activity.selectedChannelIndex = 0;
        }
        activity.categoryAdapter.selectedPosition = activity.selectedCategoryIndex;
        activity.channelAdapter.selectedPosition = activity.selectedChannelIndex;
        activity.playChannel(activity.channels.get(activity.selectedChannelIndex).getUrl());
        activity.updateChannelInfo();
    }
}
