/*
 * Dismiss handler that calls dismiss on SplashActivity's dialog field when a dialog it is attached
 * to is dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.SplashActivity;

public final class SplashDialogDismissListener implements DialogInterface.OnDismissListener {
    public final SplashActivity activity;

    public SplashDialogDismissListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface instance) {
        activity.dialog.dismiss();
    }
}
