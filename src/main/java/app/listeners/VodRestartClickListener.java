/*
 * Click handler for the restart choice on the player dialog. It sets the stored position to zero,
 * closes the dialog, seeks the player to the start and reattaches it to the view.
 */
package app.listeners;

import android.view.View;

import com.google.android.exoplayer2.BasePlayer;
import com.teltelio.sat.samproplus.VodPlayerActivity;

public final class VodRestartClickListener implements View.OnClickListener {
    public final VodPlayerActivity activity;

    public VodRestartClickListener(VodPlayerActivity vodPlayerActivity) {
        this.activity = vodPlayerActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        VodPlayerActivity vodPlayerActivity = this.activity;
        vodPlayerActivity.playbackPosition = 0L;
        // Both fields are updated together so that the saved position and the reset flag agree on
        // starting from 0.
        vodPlayerActivity.resetPosition = true;
        vodPlayerActivity.dialog.dismiss();
        BasePlayer basePlayer = vodPlayerActivity.player;
        // The seek is skipped when there is no player yet, but the view is still given the current
        // player reference.
        if (basePlayer != null) {
            basePlayer.seekTo(0L);
        }
        vodPlayerActivity.playerView.setPlayer(vodPlayerActivity.player);
    }
}
