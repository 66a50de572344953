/*
 * Click handler that dismisses the dialog currently held in MoviesActivity's dialog field.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.MoviesActivity;

public final class MoviesDismissClickListener implements View.OnClickListener {
    public final MoviesActivity activity;

    public MoviesDismissClickListener(MoviesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dialog.dismiss();
    }
}
