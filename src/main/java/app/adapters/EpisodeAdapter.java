/*
 * Binds episodes to RecyclerView rows, each with a zero-padded episode title and a cover loaded
 * through the Picasso returned by OkHttpDownloader.picasso. Rows are created at 80 percent scale,
 * and an ImageFocusListener brings a row to full size and borders its cover while it is focused.
 * While connected, a row gets a VodClickListener carrying the episode and its formatted title;
 * offline, its click listener is cleared.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Episode;
import app.picasso.OkHttpDownloader;
import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

// Adapter for series episode items in a RecyclerView
// Binds episode data including title, cover image, and click handlers
public class EpisodeAdapter extends RecyclerView.Adapter {
    // Context for network checks and image loading
    public final Context context;

    // List of episodes in the series
    public List<Episode> episodes;

    // ViewHolder for episode view components
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView cover;

        public EpisodeViewHolder(View view) {

            super(view);
            title = (TextView) view.findViewById(R.id.episode_name);
            cover = (ImageView) view.findViewById(R.id.cover_img);

        }
    }

    // Constructor with episodes list and context
    public EpisodeAdapter(List<Episode> listdata, Context context) {
        this.episodes = listdata;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.episode_item, parent, false);

        ImageView cover = (ImageView) listItem.findViewById(R.id.cover_img);
        // Starts with no border, matching the unfocused state that ImageFocusListener restores on
        // blur.
        cover.setBackgroundColor(Color.TRANSPARENT);

        // Starts at ImageFocusListener's unfocused scale, so a row looks the same before and after
        // its first blur.
        listItem.setScaleX(0.8F);
        listItem.setScaleY(0.8F);
        listItem.setOnFocusChangeListener(new ImageFocusListener(cover));
        EpisodeViewHolder holder = new EpisodeViewHolder(listItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        EpisodeViewHolder holder = (EpisodeViewHolder) viewHolder;

        final Episode episode = episodes.get(position);


        String title = "";
        // Numbers below 10 get a leading zero: episode 3 is passed to R.string.episode as "03",
        // and episode 12 as "12".
        if (episode.getNumber() < 10) {
            title = holder.itemView.getContext().getString(R.string.episode, "0" + episode.getNumber());
        } else {
            title = holder.itemView.getContext().getString(R.string.episode, String.valueOf(episode.getNumber()));
        }

        holder.title.setText(title);
        // A recycled holder may still have a load pending for its previous episode; cancelling it
        // and resetting to the default image keeps a late result from landing on this row.
        OkHttpDownloader.picasso(context).cancelRequest(holder.cover);
        holder.cover.setImageResource(R.drawable.series_default);

        if (NetworkUtils.isConnected(context))

        {
            // A null or empty image URL starts no load and keeps series_default, but the row still
            // gets its click listener below.
            if (episodes.get(position).getImage() != null)
                if (!episodes.get(position).getImage().isEmpty()) {
                    // One Picasso with an OkHttp downloader is shared by all rows.
                    RequestCreator rc = OkHttpDownloader.picasso(context).load(episodes.get(position).getImage());
                    rc.placeholder(R.drawable.series_default);
                    rc.error(R.drawable.series_default);
                    rc.into(holder.cover, null);
                }
            // The listener captures this episode and the title already formatted above, so the
            // player gets the same text the row shows.
            holder.itemView.setOnClickListener(new VodClickListener(EpisodeAdapter.this, episode, title));
        } else {
            // Offline, a click does nothing; clearing also drops a listener a recycled holder kept
            // from an earlier bind.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Requires episodes to be non-null.
        return episodes.size();
    }
}
