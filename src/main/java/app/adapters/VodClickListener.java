/*
 * Starts VodPlayerActivity for one episode with its URL, the row's formatted title, cover, licence
 * URL and user agent, plus show set to true.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import app.model.Episode;

import com.teltelio.sat.samproplus.VodPlayerActivity;

// Opens the VOD player for the clicked episode
public final class VodClickListener implements View.OnClickListener {
    public final EpisodeAdapter adapter;
    public final Episode episode;
    public final String title;

    public VodClickListener(EpisodeAdapter adp, Episode ep, String tit) {
        this.adapter = adp;
        this.episode = ep;
        this.title = tit;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.context, VodPlayerActivity.class);
        intent.putExtra("url", episode.getUrl());
        // The title is the text EpisodeAdapter built, such as the episode string with "05", not a
        // field of the episode.
        intent.putExtra("name", title);
        // A null image is sent as an empty string, so the cover extra is never null.
        intent.putExtra("cover", episode.getImage() != null ? episode.getImage() : "");
        intent.putExtra("licenceUrl", episode.getLicenceUrl());
        intent.putExtra("userAgent", episode.getUserAgent());
        intent.putExtra("show", true);
        adapter.context.startActivity(intent);
    }
}
