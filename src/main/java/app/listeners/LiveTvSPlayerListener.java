package app.listeners;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.teltelio.sat.samproplus.LiveTVSActivity;

/**
 * Shows the player when the stream is ready and the error text when it fails.
 */
public class LiveTvSPlayerListener implements Player.EventListener {

    public final LiveTVSActivity activity;

    public LiveTvSPlayerListener(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Only the ready state changes the views; buffering and ended are ignored.
        if (state == Player.STATE_READY) {
            activity.loadingGif.setVisibility(View.GONE);
            activity.errorText.setVisibility(View.GONE);
            activity.playerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException exoPlaybackException) {
        LiveTVSActivity liveTVSActivity = this.activity;
        // The player is released on error, so a new play call is needed to retry.
        liveTVSActivity.releasePlayer();
        liveTVSActivity.playerView.setVisibility(View.GONE);
        liveTVSActivity.errorText.setVisibility(View.VISIBLE);
        liveTVSActivity.loadingGif.setVisibility(View.GONE);
    }
}
