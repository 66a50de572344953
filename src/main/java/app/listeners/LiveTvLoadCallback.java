/*
 * Receives the channel list for the live TV screen. Either way the loading indicator is hidden; on
 * a response the body is stored in the activity's channels and passed to showChannels.
 */
package app.listeners;

import android.view.View;

import app.model.Channel;

import com.teltelio.sat.samproplus.LiveTVSActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveTvLoadCallback implements Callback<List<Channel>> {

    public final LiveTVSActivity activity;

    public LiveTvLoadCallback(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
        List<Channel> mChannels;
        activity.loadingGif.setVisibility(View.GONE);

        LiveTVSActivity liveTVSActivity = this.activity;
        // The body is null for an unsuccessful HTTP response, and that null is still stored and
        // passed to showChannels.
        liveTVSActivity.channels = mChannels = response.body();
        LiveTVSActivity.showChannels(liveTVSActivity, mChannels);
    }

    @Override
    public void onFailure(Call<List<Channel>> call, Throwable t) {
        // On network failure the previous channel list stays in place.
        activity.loadingGif.setVisibility(View.GONE);
    }
}
