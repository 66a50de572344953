package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.f.a.d.a_2;

import c.m.a.t;
import c.m.a.x;

import com.teltelio.sat.samproplus.R;

import app.model.Series;

import java.util.List;

/**
 * Shows one row per season, each with a title and an optional cover, and reports clicks through
 * the given callback.
 */
public class SeasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public List<Series> items;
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
        // Clears any background the layout set, so only the focus zoom marks the focused row.
        imageView.setBackgroundColor(0);

        item.setOnFocusChangeListener(new ImageZoomFocusListener(imageView));
        return new SeasonHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String name = items.get(position).getSeasons();
        ((SeasonHolder) holder).title.setText(name);

        // The cover loads only when a_2.d0 allows it and the entry has a non-empty cover;
        // otherwise the layout's own image stays.
        if (a_2.d0(context) && items.get(position).getCover() != null && !items.get(position).getCover().isEmpty()) {
            // A fresh builder per bind, given its own c.g.a.a_2, rather than the shared t.f
            // instance used elsewhere.
            t.b_2 builder = new t.b_2(context);
            builder.b(new c.g.a.a_2(context));
            x request = builder.a().d(items.get(position).getCover());
            // The series_default drawable is set both while loading and on error.
            request.e(R.drawable.series_default);
            request.a(R.drawable.series_default);
            request.c(((SeasonHolder) holder).cover, null);
        }
    }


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
            // Reports the layout position at click time, which can differ from the bind position
            // after the list changes.
            listener.onSelect(v, getLayoutPosition());
        }
    }

}
