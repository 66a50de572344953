/*
 * Shows Series entries as RecyclerView rows of a seasons title and a cover. onCreateViewHolder
 * inflates saisons_item and attaches an ImageZoomFocusListener built around the cover view.
 * onBindViewHolder resets the cover to the default drawable before it may start a new download
 * through OkHttpDownloader.picasso. Clicks go from SeasonHolder to the SelectionCallback with the
 * row's layout position.
 */
package app.adapters;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;

import app.picasso.OkHttpDownloader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.device.net.utils.NetworkUtils;


import com.teltelio.sat.samproplus.R;

import app.model.Series;

import java.util.List;

public class SeasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * The constructor keeps the caller's list reference. getItemCount and onBindViewHolder read it
     * directly, so changes to it need a RecyclerView notify call.
     */
    public List<Series> items;
    /**
     * Receives the clicked row's view and layout position from SeasonHolder.onClick.
     */
    public final SelectionCallback listener;

    public SeasonAdapter(List<Series> items, Context context, SelectionCallback listener) {
        this.items = items;
        this.context = context;

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.saisons_item, parent, false);
        ImageView imageView = item.findViewById(R.id.cover_saison);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        item.setOnFocusChangeListener(new ImageZoomFocusListener(imageView));
        return new SeasonHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row title is the entry's seasons string, not its name.
        String name = items.get(position).getSeasons();
        ((SeasonHolder) holder).title.setText(name);
        // Cancelling the pending load for this recycled cover stops an image started for an
        // earlier row from landing after the default is set.
        OkHttpDownloader.picasso(context).cancelRequest(((SeasonHolder) holder).cover);
        ((SeasonHolder) holder).cover.setImageResource(R.drawable.series_default);

        // The cover loads only when NetworkUtils.isConnected allows it and the entry has a non-empty cover;
        // otherwise the default cover set above stays.
        if (NetworkUtils.isConnected(context) && items.get(position).getCover() != null && !items.get(position).getCover().isEmpty()) {
            // The loader that downloads through OkHttpDownloader, rather than the shared Picasso.with
            // instance used elsewhere.
            RequestCreator request = OkHttpDownloader.picasso(context).load(items.get(position).getCover());
            // The default drawable stands in both while loading and after a failed download. into
            // gets a null callback, so nothing reacts to the outcome.
            request.placeholder(R.drawable.series_default);
            request.error(R.drawable.series_default);
            request.into(((SeasonHolder) holder).cover, null);
        }
    }


    /**
     * An inner, non-static class so that onClick can reach the adapter's listener.
     */
    public class SeasonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView title;
        public final ImageView cover;

        public SeasonHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.saison_name);
            cover = itemView.findViewById(R.id.cover_saison);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the row's position as currently laid out, which can differ from
            // the adapter position while updates are pending.
            listener.onSelect(v, getLayoutPosition());
        }
    }

}
