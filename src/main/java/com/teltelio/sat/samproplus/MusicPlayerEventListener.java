package com.teltelio.sat.samproplus;

import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.squareup.picasso.Picasso;
import com.teltelio.sat.samproplus.models.Music;

import java.util.ArrayList;

/**
 * Follows the music player: the cover and name of each song it moves to, and its loading state.
 */
public class MusicPlayerEventListener implements Player.EventListener {
    public final MusicPlayerActivity activity;
    public final ArrayList<Music> songs;

    public MusicPlayerEventListener(MusicPlayerActivity activity, ArrayList<Music> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Music song = songs.get(Integer.parseInt(mediaItem.mediaId) - 1);
        Picasso.with(activity.getApplicationContext()).load(song.getCover())
                .placeholder(R.drawable.music_default).error(R.drawable.music_default).into(activity.coverImage, null);
        activity.nameLabel.setText(song.getName());
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        activity.loadingGif.setVisibility(state == Player.STATE_READY ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        activity.releasePlayer();
        activity.loadingGif.setVisibility(View.GONE);
    }
}
