/*
 * Dismiss listener that puts the activity's player back on its player view when a dialog it is
 * attached to is closed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.VodPlayerActivity;

public final class VodPlayerDismissListener implements DialogInterface.OnDismissListener {
    public final VodPlayerActivity activity;

    public VodPlayerDismissListener(VodPlayerActivity vodPlayerActivity) {
        this.activity = vodPlayerActivity;
    }

    @Override
    public final void onDismiss(final android.content.DialogInterface dialogInterface) {
        VodPlayerActivity vodPlayerActivity = this.activity;
        // Whatever player reference the activity holds at dismissal time is attached, even null.
        vodPlayerActivity.playerView.setPlayer(vodPlayerActivity.player);
    }
}
