package app.adapters;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.device.net.utils.NetworkUtils;

import com.squareup.picasso.NetworkPolicy;

import com.teltelio.sat.samproplus.R;

import app.model.SeriesSummary;

import java.util.List;

/**
 * Adapter listing series with their covers
 */
public class VodAdapter extends RecyclerView.Adapter {

    public List<SeriesSummary> items;
    public final Context context;

    public VodAdapter(List<SeriesSummary> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return items == null ? 0 : items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_item, parent, false);
        // Rows start at 80% scale; SoftFocusListener handles the change on focus.
        item.setScaleY(0.8F);
        item.setScaleX(0.8F);
        item.setOnFocusChangeListener(SoftFocusListener.INSTANCE);
        return new VodHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SeriesSummary item = items.get(position);

        ((VodHolder) holder).title.setText(item.getName());
        Picasso.with(context).cancelRequest(((VodHolder) holder).cover);
        ((VodHolder) holder).cover.setImageResource(R.drawable.series_default);

        // When NetworkUtils.isConnected is false, no cover is loaded and the click listener is cleared,
        // so the row shows the default cover and does nothing on click.
        if (NetworkUtils.isConnected(context)) {
            // The null check on the item comes after getName() was already called on it, so a null
            // entry throws before reaching here.
            if (items.get(position) != null && items.get(position).getImage() != null && !items.get(position).getImage().equals("")) {
                Picasso builder = Picasso.with(context);
                RequestCreator request = builder.load(items.get(position).getImage());
                request.placeholder(R.drawable.series_default);
                // The first attempt is made with NetworkPolicy.OFFLINE; VodCoverCallback then retries without
                // that setting.
                request.networkPolicy(NetworkPolicy.OFFLINE);
                request.into(((VodHolder) holder).cover, new VodCoverCallback(this, position, (VodHolder) holder));

            }

            // The click listener is set on every connected bind and cleared otherwise, so a recycled
            // row never opens a previous item.
            holder.itemView.setOnClickListener(new SerieClickListener(this, item));
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    public static class VodHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView title;

        public VodHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.vod_name);
            cover = itemView.findViewById(R.id.cover_img);

        }
    }

}
