/*
 * Dismiss listener that calls dismiss on the QuranPlayerActivity's dialog field whenever a dialog
 * it is attached to is dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.QuranPlayerActivity;

public final class QuranPlayerDialogDismissListener implements DialogInterface.OnDismissListener {
    public final QuranPlayerActivity activity;

    public QuranPlayerDialogDismissListener(QuranPlayerActivity quranPlayerActivity) {
        this.activity = quranPlayerActivity;
    }

    @Override
    public final void onDismiss(final android.content.DialogInterface dialogInterface) {
        activity.dialog.dismiss();
    }
}
