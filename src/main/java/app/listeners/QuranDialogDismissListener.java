/*
 * Dismiss listener that calls dismiss on the QuranActivity's dialog field when a dialog it is
 * attached to is dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.QuranActivity;

public final class QuranDialogDismissListener implements DialogInterface.OnDismissListener {
    public final QuranActivity activity;

    public QuranDialogDismissListener(QuranActivity quranActivity) {
        this.activity = quranActivity;
    }

    @Override
    public final void onDismiss(final android.content.DialogInterface dialogInterface) {
        activity.dialog.dismiss();
    }
}
