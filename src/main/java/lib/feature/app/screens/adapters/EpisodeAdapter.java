package lib.feature.app.screens.adapters;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelio.sat.samproplus.KidsVodPlayerActivity;

import java.util.List;

import app.model.Episode;

/**
 * The kids episode grid: the episode grid whose items play in the kids player.
 */
public class EpisodeAdapter extends app.adapters.EpisodeAdapter {

    public EpisodeAdapter(List<Episode> episodes, Context context) {
        super(episodes, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Episode episode = episodes.get(position);
        String title = ((EpisodeViewHolder) holder).title.getText().toString();
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, KidsVodPlayerActivity.class)
                .putExtra("url", episode.getUrl()).putExtra("name", title)
                .putExtra("cover", episode.getImage() != null ? episode.getImage() : "").putExtra("show", true)));
    }
}
