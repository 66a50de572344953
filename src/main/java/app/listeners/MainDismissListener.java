/*
 * When a dialog is dismissed, this listener also dismisses the dialog stored in the main
 * activity's dialog field.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // Throws NullPointerException if the activity's dialog field is null at dismissal.
        mainActivity.dialog.dismiss();
    }

    public MainDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
