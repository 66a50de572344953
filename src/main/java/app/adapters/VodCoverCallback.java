/*
 * Handles the outcome of a VodAdapter cover load for one bound row, keeping the adapter, the
 * bind-time position and the holder so the load can be repeated.
 */
package app.adapters;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.Callback;

import com.teltelio.sat.samproplus.R;

public class VodCoverCallback implements Callback {
    public final VodAdapter adapter;
    public final int position;
    public final VodAdapter.VodHolder holder;

    public VodCoverCallback(VodAdapter adapter, int position, VodAdapter.VodHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onError() {
        // The retry reads the URL again from adapter.items at the stored position and uses the
        // default cover as placeholder and error image. Its own callback does nothing, so no
        // further retry follows.
        RequestCreator request = Picasso.with(adapter.context).load(adapter.items.get(position).getImage());
        request.placeholder(R.drawable.series_default);
        request.error(R.drawable.series_default);
        request.into(holder.cover, new Callback() {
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
