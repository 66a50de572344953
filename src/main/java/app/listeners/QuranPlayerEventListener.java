/*
 * Keeps QuranPlayerActivity's views in step with its ExoPlayer. On each media item change it shows
 * that surah's cover and name, and on playback state changes it toggles the loading, visualizer,
 * error and player views. On an error it releases the player and shows the error message. Each
 * item's mediaId is taken as a 1-based position in surahs.
 */
package app.listeners;

import com.squareup.picasso.Picasso;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.teltelio.sat.samproplus.QuranPlayerActivity;
import com.teltelio.sat.samproplus.R;
import app.model.QuranItem;

import java.util.ArrayList;

public class QuranPlayerEventListener implements Player.EventListener {
    public final QuranPlayerActivity activity;
    /**
     * Raw list whose elements are cast to QuranItem on each read, so an element of any other type
     * throws ClassCastException.
     */
    public final ArrayList surahs;

    public QuranPlayerEventListener(
            QuranPlayerActivity activity,
            ArrayList surahs
    ) {
        this.activity = activity;
        this.surahs = surahs;
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // mediaId must be a decimal 1-based position, so "3" loads surahs[2]; a non-numeric id
        // throws NumberFormatException.
        Picasso
                .with(activity.getApplicationContext())
                .load(((QuranItem) surahs.get(Integer.parseInt(mediaItem.mediaId) - 1)).getImage())
                .placeholder(R.drawable.quran_default)
                .error(R.drawable.quran_default)
                .into(activity.coverImage, null);

        activity.surahName.setText(((QuranItem) surahs.get(Integer.parseInt(mediaItem.mediaId) - 1)).getName());
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
            activity.loadingGif.setVisibility(View.INVISIBLE);
            activity.errorMessage.setVisibility(View.GONE);
            activity.playerView.setVisibility(View.VISIBLE);
        } else if (state == Player.STATE_BUFFERING) {
            // Buffering shows the visualizer but leaves the loader, error and player views as they
            // are.
            activity.visualizerGif.setVisibility(View.VISIBLE);
        } else if (state == Player.STATE_ENDED) {
            // Reaching the end of playback changes no views.
            return;
        } else {
            // Any other state, such as idle, shows the loading indicator.
            activity.loadingGif.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The player is released first, then the views switch to the error state with the loader
        // hidden.
        activity.releasePlayer();
        activity.playerView.setVisibility(View.GONE);
        activity.errorMessage.setVisibility(View.VISIBLE);
        activity.loadingGif.setVisibility(View.GONE);
    }
}
