package app.listeners;

import android.view.View;

import app.model.Channel;

import com.teltelio.sat.samproplus.LiveTVSActivity;

import java.util.List;

import l.b_2;
import l.d_2;
import l.n;

/**
 * Handles the channel list response for the live TV screen.
 */
public class LiveTvLoadCallback implements d_2<List<Channel>> {

    public final LiveTVSActivity activity;

    public LiveTvLoadCallback(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public void a(b_2<List<Channel>> call, n<List<Channel>> response) {
        List<Channel> mChannels;
        // The loading indicator is hidden whether the call succeeds or fails.
        activity.loadingGif.setVisibility(View.GONE);

        LiveTVSActivity liveTVSActivity = this.activity;
        // The response body may be null; it is stored and passed on unchanged.
        liveTVSActivity.channels = mChannels = response.b;
        LiveTVSActivity.showChannels(liveTVSActivity, mChannels);
    }

    @Override
    public void b(b_2<List<Channel>> call, Throwable t) {
        activity.loadingGif.setVisibility(View.GONE);
    }
}
