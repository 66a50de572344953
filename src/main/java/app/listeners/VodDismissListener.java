/*
 * Dismiss listener that calls dismiss on the VodPlayerActivity's dialog field when a dialog it is
 * attached to is dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.VodPlayerActivity;

public final class VodDismissListener implements DialogInterface.OnDismissListener {
    public final VodPlayerActivity activity;

    public VodDismissListener(VodPlayerActivity vodPlayerActivity) {
        this.activity = vodPlayerActivity;
    }

    @Override
    public final void onDismiss(final android.content.DialogInterface dialogInterface) {
        activity.dialog.dismiss();
    }
}
