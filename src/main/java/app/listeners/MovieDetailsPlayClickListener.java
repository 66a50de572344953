/*
 * Click handler that starts VodPlayerActivity, passing the current movie's stream URL, title,
 * cover, licence URL and user agent as intent extras.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.MovieDetailsActivity;
import com.teltelio.sat.samproplus.VodPlayerActivity;

public final class MovieDetailsPlayClickListener implements View.OnClickListener {
    public final MovieDetailsActivity activity;

    public MovieDetailsPlayClickListener(MovieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), VodPlayerActivity.class);
        intent.putExtra("url", activity.streamUrl);
        intent.putExtra("name", activity.movieTitle);
        // A null cover is sent as an empty string, so the cover extra is never null.
        intent.putExtra("cover", activity.coverUrl != null ? activity.coverUrl : "");
        // The "licenceUrl" extra carries movieDescription and the "userAgent" extra carries
        // movieExtra.
        intent.putExtra("licenceUrl", activity.movieDescription);
        intent.putExtra("userAgent", activity.movieExtra);
        activity.startActivity(intent);
    }
}
