/*
 * Binds Quran items to RecyclerView rows with the shared ZoomFocusListener, which enlarges a
 * focused row to 110 percent. Binding resets the cover to quran_default, then, if connected and
 * the item has an image URL, tries Picasso's cache first and lets QuranImageCallback retry over
 * the network. Connected rows start the player through QuranClickListener with their position;
 * offline rows get no click listener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.QuranItem;
import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

// Adapter for Quran content items in a RecyclerView
// Binds quran data including title, cover image, and click handlers
public class QuranAdapter extends RecyclerView.Adapter {
    // Context for network checks and image loading
    public final Context context;

    // List of Quran items to display
    public List<QuranItem> quranItems;

    // ViewHolder for Quran item view components
    public static class QuranViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView cover;

        public QuranViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.quran_name);
            this.cover = (ImageView) itemView.findViewById(R.id.quran_cover);
        }
    }

    // Constructor with quran items list and context
    public QuranAdapter(List<QuranItem> listdata, Context context) {
        this.quranItems = listdata;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.quran_item, parent, false);
        // ZoomFocusListener rests rows at normal scale, so no initial shrink is set here, unlike
        // the movie and episode rows.
        listItem.setOnFocusChangeListener(ZoomFocusListener.INSTANCE);
        QuranViewHolder vpHolder = new QuranViewHolder(listItem);
        return vpHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        QuranViewHolder holder = (QuranViewHolder) viewHolder;

        final QuranItem item = quranItems.get(position);
        final String title = item.getName();
        holder.title.setText(title);


        // Cancels any load still pending on this recycled ImageView before the reset, so a late
        // result from the previous item cannot replace this cover.
        Picasso.with(context).cancelRequest(holder.cover);
        holder.cover.setImageResource(R.drawable.quran_default);
        if (NetworkUtils.isConnected(context)) {
            // Checks the item, then a null URL, then an empty one, so each later call runs only on
            // non-null values.
            if (quranItems.get(position) != null && quranItems.get(position).getImage() != null && !quranItems.get(position).getImage().equals(""))

            {
                RequestCreator ovRequestCreator = Picasso.with(context).load(quranItems.get(position).getImage());
                ovRequestCreator.placeholder(R.drawable.quran_default);
                // Cache only; a miss falls through to QuranImageCallback.onError.
                ovRequestCreator.networkPolicy(NetworkPolicy.OFFLINE);
                ovRequestCreator.into(holder.cover, new QuranImageCallback(this, position, holder));
            }
            // Passes the position, not the item, because the click sends the whole list and this
            // index to the player.
            holder.itemView.setOnClickListener(new QuranClickListener(QuranAdapter.this, position));

        } else {
            // Offline, a click does nothing; clearing removes a listener a recycled holder kept
            // from an earlier bind.
            holder.itemView.setOnClickListener(null);
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (quranItems == null)
            return 0;
        else
            return quranItems.size();
    }



}
