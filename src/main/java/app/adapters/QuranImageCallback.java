/*
 * Second stage of QuranAdapter's cover load: when the cache-only request fails, onError loads the
 * same URL with the default network policy into the holder's cover, using quran_default as
 * placeholder and error image. A cache hit needs nothing more, so onSuccess does nothing.
 */
package app.adapters;

import com.teltelio.sat.samproplus.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

// Picasso callback that loads the Quran cover again with a regular request
public class QuranImageCallback implements Callback {
    public final QuranAdapter adapter;
    /**
     * Index into adapter.quranItems, read only when onError runs; the list must still hold an item
     * at that index then.
     */
    public final int position;
    public final QuranAdapter.QuranViewHolder holder;

    public QuranImageCallback(QuranAdapter adp, int pos, QuranAdapter.QuranViewHolder h) {
        this.adapter = adp;
        this.position = pos;
        this.holder = h;
    }

    /**
     * The retry's own outcome is ignored; on failure Picasso shows quran_default.
     */
    @Override
    public void onError() {
        // fall back to a regular request for the cover
        RequestCreator ovOnlineRequestCreator = Picasso.with(adapter.context).load(adapter.quranItems.get(position).getImage());
        ovOnlineRequestCreator.placeholder(R.drawable.quran_default);
        ovOnlineRequestCreator.error(R.drawable.quran_default);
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
