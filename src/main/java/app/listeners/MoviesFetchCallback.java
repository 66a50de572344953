package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.MoviesActivity;
import com.teltelio.sat.samproplus.R;
import app.model.VodSummary;

import java.util.List;

/**
 * Callback to use when fetching all movies data from the server.
 */
public class MoviesFetchCallback implements l.d_2<List<VodSummary>> {
    /**
     * Used as the response callback for the movies list request.
     */
    public final MoviesActivity activity;

    /**
     * Constructor for MoviesFetchCallback.
     * @param activity The target MoviesActivity instance.
     */
    public MoviesFetchCallback(MoviesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(l.b_2<List<VodSummary>> call, Throwable t) {
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void a(l.b_2<List<VodSummary>> call, l.n<List<VodSummary>> response) {
        // A null body leaves the loader visible and shows nothing. Without connectivity a
        // no-connection dialog is shown instead.
        if (c.f.a.d.a_2.d0(activity.getApplicationContext())) {
            if (response.b != null) {
                activity.loadingGif.setVisibility(View.GONE);
                MoviesActivity.showMovies(activity, response.b);
            }
        } else {
            activity.showDialog(activity.getString(R.string.no_connection));
        }
    }
}
