/*
 * Click handler that dismisses the VodPlayerActivity dialog; the dialog field must be set before
 * the view can be clicked.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.VodPlayerActivity;

public final class VodDialogClickListener implements View.OnClickListener {
    public final VodPlayerActivity activity;

    public VodDialogClickListener(VodPlayerActivity vodPlayerActivity) {
        this.activity = vodPlayerActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        activity.dialog.dismiss();
    }
}
