/*
 * Starts MovieDetailsActivity from the adapter's context and passes the movie id as the vodId
 * extra.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import app.model.VodSummary;

import com.teltelio.sat.samproplus.MovieDetailsActivity;

// Opens the details screen of the clicked movie
public final class MovieClickListener implements View.OnClickListener {
    public final MovieAdapter adapter;
    /**
     * Captured at bind time, so a click opens the movie the row showed when it was bound.
     */
    public final VodSummary movie;

    public MovieClickListener(MovieAdapter adp, VodSummary mov) {
        this.adapter = adp;
        this.movie = mov;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.context, MovieDetailsActivity.class);
        intent.putExtra("vodId", movie.getId());
        adapter.context.startActivity(intent);
    }
}
