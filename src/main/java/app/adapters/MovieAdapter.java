/*
 * Binds movie summaries to RecyclerView cards. Cards are created at 80 percent scale with the
 * shared CardFocusListener, which grows them to full size on focus. Binding resets the cover to
 * movies_default, then, if connected and the image URL is set, loads it from Picasso's cache only;
 * MovieImageCallback retries over the network when the cache misses. Connected cards open the
 * movie through MovieClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.VodSummary;
import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter {
    public final Context context;

  
    public List<VodSummary> movies;

   
  
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView cover;

      
        public MovieViewHolder(View view) {

            super(view);
            title = (TextView) view.findViewById(R.id.vod_name);
            cover = (ImageView) view.findViewById(R.id.cover_img);

        }
    }

   
    public MovieAdapter(List<VodSummary> listdata, Context ctx) {
        this.movies = listdata;
        this.context = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.vod_item, parent, false);

        // Matches CardFocusListener's unfocused scale, so a card looks the same before and after
        // its first blur.
        listItem.setScaleX(0.8F);
        listItem.setScaleY(0.8F);
        listItem.setOnFocusChangeListener(CardFocusListener.INSTANCE);
        MovieViewHolder holder = new MovieViewHolder(listItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MovieViewHolder holder = (MovieViewHolder) viewHolder;

        final VodSummary movie = movies.get(position);
        final String title = movie.getName();
        holder.title.setText(title);
        // Cancels any load still pending on this recycled ImageView before the reset, so a late
        // result from an earlier bind cannot overwrite this movie's cover.
        Picasso.with(context).cancelRequest(holder.cover);
        holder.cover.setImageResource(R.drawable.movies_default);
        if (NetworkUtils.isConnected(context)) {
            // Rows with a null or empty image URL load nothing and show the default cover.
            if (movies.get(position) != null && movies.get(position).getImage() != null && !movies.get(position).getImage().equals("")

            ) {
                RequestCreator ovRequestCreator = Picasso.with(context).load(movies.get(position).getImage());
                ovRequestCreator.placeholder(R.drawable.movies_default);
                // Cache only; a miss calls MovieImageCallback.onError, which issues the network
                // request.
                ovRequestCreator.networkPolicy(NetworkPolicy.OFFLINE);
                // The callback gets the position and holder, so its retry targets the same
                // ImageView.
                ovRequestCreator.into(holder.cover, new MovieImageCallback(MovieAdapter.this, position, holder));
            }
            holder.itemView.setOnClickListener(new MovieClickListener(MovieAdapter.this, movie));
        } else {
            // Offline, a click does nothing; clearing drops a listener left on a recycled holder.
            holder.itemView.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (movies == null)
            return 0;
        else
            return movies.size();
    }




}
