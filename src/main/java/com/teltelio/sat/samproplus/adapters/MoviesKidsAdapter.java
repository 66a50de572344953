package com.teltelio.sat.samproplus.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.sat.samproplus.KidsVodPlayerActivity;

import java.util.List;

import app.adapters.MovieAdapter;
import app.model.VodSummary;

/**
 * The kids movie grid: the movie grid whose items play in the kids player.
 */
public class MoviesKidsAdapter extends MovieAdapter {

    public MoviesKidsAdapter(List<VodSummary> movies, Context context) {
        super(movies, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VodSummary movie = movies.get(position);
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, KidsVodPlayerActivity.class)
                .putExtra("url", movie.getUrl()).putExtra("name", movie.getName())
                .putExtra("cover", movie.getImage() != null ? movie.getImage() : "")));
    }
}
