/*
 * Dismiss handler that calls dismiss on MoviesActivity's dialog field when a dialog it is attached
 * to is dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.MoviesActivity;

public final class MoviesDismissListener implements DialogInterface.OnDismissListener {
    public final MoviesActivity activity;

    public MoviesDismissListener(MoviesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface instance) {
        activity.dialog.dismiss();
    }
}
