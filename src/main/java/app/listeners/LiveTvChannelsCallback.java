/*
 * Retrofit callback for a live channel list request that stores the returned channels on the
 * activity and hides its loading animation.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVActivity;

import java.util.List;

import app.model.Channel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveTvChannelsCallback implements Callback<List<Channel>> {
    public final LiveTVActivity activity;

    public LiveTvChannelsCallback(LiveTVActivity liveTVActivity) {
        this.activity = liveTVActivity;
    }

    /**
     * On a network or conversion failure only the loading animation is hidden; the stored channel
     * list is left as it was.
     */
    @Override
    public void onFailure(Call<List<Channel>> call, Throwable th) {
        this.activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
        // Retrofit gives a null body for a non-successful HTTP status, so that null is stored and
        // passed to setChannelList unchanged.
        this.activity.loadingGif.setVisibility(View.GONE);
        this.activity.channels = response.body();
        LiveTVActivity.setChannelList(this.activity, response.body());
    }
}
