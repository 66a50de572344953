/*
 * Click handler that closes whatever dialog MovieDetailsActivity holds in its dialog field; that
 * field must be set before the click.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.MovieDetailsActivity;

public final class MovieDetailsDismissClickListener implements View.OnClickListener {
    public final MovieDetailsActivity activity;

    public MovieDetailsDismissClickListener(MovieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dialog.dismiss();
    }
}
