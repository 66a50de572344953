package com.teltelio.sat.samproplus.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.sat.samproplus.EpisodesKidsActivity;

import java.util.List;

import app.adapters.VodAdapter;
import app.model.SeriesSummary;

/**
 * The kids series grid: the series grid whose items open the kids episode list.
 */
public class SeriesGridAdapter extends VodAdapter {

    public SeriesGridAdapter(List<SeriesSummary> series, Context context) {
        super(series, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SeriesSummary serie = items.get(position);
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, EpisodesKidsActivity.class)
                .putExtra("serieId", serie.getId()).putExtra("trailer", serie.getTrailer())));
    }
}
