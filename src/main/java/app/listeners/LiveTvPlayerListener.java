/*
 * Switches the live TV screen between player, loading and error views based on ExoPlayer events.
 */
package app.listeners;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.teltelio.sat.samproplus.LiveTVActivity;

public class LiveTvPlayerListener implements Player.EventListener {
    public final LiveTVActivity activity;

    public LiveTvPlayerListener(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // On any playback error the player is released and the error message replaces both the
        // player and the loading indicator.
        LiveTVActivity liveTVActivity = this.activity;
         liveTVActivity.releasePlayer();
         liveTVActivity.playerView.setVisibility(View.GONE);
         liveTVActivity.errorMessageView.setVisibility(View.VISIBLE);
         liveTVActivity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackStateChanged(int i) {
        // 3 is the player's ready state
        if (i == 3) {
            LiveTVActivity liveTVActivity = this.activity;
            liveTVActivity.loadingGif.setVisibility(View.GONE);
            liveTVActivity.errorMessageView.setVisibility(View.GONE);
            liveTVActivity.playerView.setVisibility(View.VISIBLE);
        }
    }
}
