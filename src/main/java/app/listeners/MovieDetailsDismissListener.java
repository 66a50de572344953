/*
 * Dismiss handler that calls dismiss on MovieDetailsActivity's dialog field whenever a dialog this
 * listener is attached to is dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.MovieDetailsActivity;

public final class MovieDetailsDismissListener implements DialogInterface.OnDismissListener {
    public final MovieDetailsActivity activity;

    public MovieDetailsDismissListener(MovieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface instance) {
        activity.dialog.dismiss();
    }
}
