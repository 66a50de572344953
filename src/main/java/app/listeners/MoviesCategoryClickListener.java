/*
 * Item click handler for the movie categories. It highlights the clicked category, then either
 * fetches that category's movies or shows a no-connection dialog.
 */
package app.listeners;

import android.widget.AdapterView;

import com.teltelio.sat.samproplus.MoviesActivity;
import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import app.adapters.CategoryAdapter;
import com.device.net.utils.NetworkUtils;

public final class MoviesCategoryClickListener implements AdapterView.OnItemClickListener {
    public final MoviesActivity activity;
    /**
     * Session token sent with each movie request; it is fixed when the listener is built.
     */
    public final String token;

    public MoviesCategoryClickListener(MoviesActivity moviesActivity, String str) {
        this.activity = moviesActivity;
        this.token = str;
    }

    @Override
    public final void onItemClick(final android.widget.AdapterView adapterView, final android.view.View view, final int i, final long j) {
        MoviesActivity moviesActivity = this.activity;
        String str = this.token;
        CategoryAdapter categoryAdapter = moviesActivity.categoryAdapter;
        categoryAdapter.selectedPosition = i;
        // The highlight is updated before the connectivity check, so it moves even when no request
        // can be made.
        categoryAdapter.notifyDataSetChanged();
        if (NetworkUtils.isConnected(moviesActivity.getApplicationContext())) {
            String id = moviesActivity.categoryAdapter.categories.get(i).getId();
            // 0 is View.VISIBLE; the loading animation stays up until MoviesFetchCallback handles
            // the reply.
            moviesActivity.loadingGif.setVisibility(0);
            // The third argument is always null here, and the reply is delivered asynchronously to
            // MoviesFetchCallback.
            SamClient.getRetrofit().create(SamInterface.class).doGetMoviesList(str, id, null).enqueue(new MoviesFetchCallback(moviesActivity));
            // The return skips the offline dialog below once a request has been queued.
            return;
        }
        moviesActivity.showDialog(moviesActivity.getString(R.string.no_connection));
    }
}
