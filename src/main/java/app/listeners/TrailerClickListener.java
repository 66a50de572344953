/*
 * Opens a movie trailer from MovieDetailsActivity, treating trailerUrl as a YouTube video id. It
 * first tries the YouTube app scheme and falls back to the YouTube watch page for the same id when
 * no app handles that scheme.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.teltelio.sat.samproplus.MovieDetailsActivity;

public final class TrailerClickListener implements View.OnClickListener {
    public final MovieDetailsActivity activity;

    public TrailerClickListener(MovieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // An empty trailerUrl makes the click do nothing.
        if (!activity.trailerUrl.equals("")) {
            String id = activity.trailerUrl;
            // The id is appended unencoded to both URIs, so it must already be a bare video id.
            Intent appIntent =
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("vnd.youtube:" + id)
                    );
            Intent webIntent =
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v=" + id)
                    );

            // Fall back to the browser when the YouTube app is missing
            try {
                activity.startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                activity.startActivity(webIntent);
            }
        }
    }
}
