package com.teltelio.sat.samproplus.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.teltelio.sat.samproplus.MusicPlayerActivity;
import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.models.Music;

import java.util.ArrayList;
import java.util.List;

import app.adapters.ZoomFocusListener;

/**
 * The grid of songs; a click opens the music player with the shown list from that song on.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicHolder> {
    public final Context context;
    public List<Music> musicList;

    public MusicAdapter(List<Music> musicList, Context context) {
        this.musicList = musicList;
        this.context = context;
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.quran_item, parent, false);
        item.setOnFocusChangeListener(ZoomFocusListener.INSTANCE);
        return new MusicHolder(item);
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        Music music = musicList.get(position);
        holder.title.setText(music.getName());
        if (music.getCover() != null && !music.getCover().isEmpty()) {
            Picasso.with(context).load(music.getCover()).placeholder(R.drawable.music_default).error(R.drawable.music_default).into(holder.cover);
        }
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, MusicPlayerActivity.class)
                .putParcelableArrayListExtra("list", new ArrayList<>(musicList)).putExtra("currentPosition", holder.getLayoutPosition())));
    }

    @Override
    public int getItemCount() {
        return musicList == null ? 0 : musicList.size();
    }

    public static class MusicHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView cover;

        public MusicHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.quran_name);
            cover = itemView.findViewById(R.id.quran_cover);
        }
    }
}
