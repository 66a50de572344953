/*
 * Second stage of MovieAdapter's cover load: when the cache-only request fails, onError loads the
 * same URL with the default network policy into the holder's cover, using movies_default as
 * placeholder and error image. A cache hit needs nothing more, so onSuccess does nothing.
 */
package app.adapters;

import com.teltelio.sat.samproplus.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

// Picasso callback that loads the movie cover again with a regular request
public class MovieImageCallback implements Callback {
    public final MovieAdapter adapter;
    /**
     * Index into adapter.movies, read only when onError runs; the list must still hold an item at
     * that index by then.
     */
    public final int position;
    public final MovieAdapter.MovieViewHolder holder;

    public MovieImageCallback(MovieAdapter adp, int pos, MovieAdapter.MovieViewHolder h) {
        this.adapter = adp;
        this.position = pos;
        this.holder = h;
    }

    /**
     * The retry's own success and failure are ignored; on failure Picasso shows movies_default.
     */
    @Override
    public void onError() {
        // fall back to a regular request for the cover
        RequestCreator ovOnlineRequestCreator = Picasso.with(adapter.context).load(adapter.movies.get(position).getImage());
        ovOnlineRequestCreator.placeholder(R.drawable.movies_default);
        ovOnlineRequestCreator.error(R.drawable.movies_default);
        ovOnlineRequestCreator.into(holder.cover, new Callback() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void onSuccess() {

    }
}
