/*
 * Plays a list of songs with ExoPlayer, starting at the position given in the intent and running
 * to the end of the list. The current song's cover and name are shown alongside. onCreate turns
 * each Music from startPosition onward into a MediaItem whose media id is its one-based index in
 * the full list. The cover and name are looked up again through that id, and
 * MusicPlayerEventListener receives the same list. A single tap on the player view toggles the
 * playback controls.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;

import com.teltelio.sat.samproplus.listeners.OnSwipeTouchListener;
import com.device.net.utils.NetworkUtils;
import com.teltelio.sat.samproplus.models.Music;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MusicPlayerActivity extends Activity {

    public SimpleExoPlayer player;
    public PlayerView playerView;
    public CircleImageView coverImage;
    public TextView nameLabel;
    public GifImageView loadingGif;
    public GifImageView visualizerGif;
    public GifImageView robotGif;
    public Dialog dialog;

    public List<MediaItem> mediaItems;
    /**
     * Index in musicList of the first song to play; earlier songs are left out of the playlist.
     */
    public int startPosition;

    /**
     * Full list from the intent; media ids index into this list, not into the trimmed playlist.
     */
    public ArrayList<Music> musicList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_player);

        //Initializing fields and getting intent values

        Bundle extras = getIntent().getExtras();

        // Reads the "currentPosition" int and the parcelable "list" from the extras; a missing int
        // reads as 0, so the whole list plays.
        startPosition = extras.getInt("currentPosition");
        musicList = extras.getParcelableArrayList("list");

        playerView = (PlayerView) findViewById(R.id.video_layout);
        coverImage = (CircleImageView) findViewById(R.id.cover_img_player);
        nameLabel = (TextView) findViewById(R.id.music_name_player);

        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



            }
        });

        playerView.setOnTouchListener(new OnSwipeTouchListener(MusicPlayerActivity.this) {

            LinearLayout tabLayout = findViewById(R.id.panel);

            @Override
            public void onSingleTap() {

                // Each single tap flips the controller between shown and hidden.
                if (playerView.isControllerVisible()) {

                    playerView.hideController();

                }
                else {

                    playerView.showController();

                }

            }

        });

        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



            }
        });

        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setVisibility(View.VISIBLE);
        visualizerGif = findViewById(R.id.visualizer_gif);

        robotGif = findViewById(R.id.robot_gif);
        robotGif.setVisibility(View.VISIBLE);

        //Creating MediaItem list from the given track list
        mediaItems = new ArrayList<>();

        // Example: with five songs and startPosition 2, the songs at indices 2, 3 and 4 become
        // items with media ids "3", "4" and "5". Subtracting one from an id gives back the index
        // in musicList.
        for (int i = startPosition; i < musicList.size(); i++) {

            MediaItem item = new MediaItem.Builder()
                    .setUri(musicList.get(i).getUrl())
                    .setMediaId(String.valueOf(i + 1))
                    .build();

            mediaItems.add(item);

        }

        // The playlist is built even when offline, but the player is created only when a network
        // is present; otherwise player stays null and the lifecycle methods skip it.
        if (NetworkUtils.isConnected(getApplicationContext())) {

            List<MediaItem> playList = mediaItems;
            ArrayList<Music> songList = musicList;

            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            DefaultRenderersFactory tunnelVideo = null;
            // 3. Create the player
            releasePlayer();

            tunnelVideo = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

            // The builder receives only the context, so the player uses its default settings.
            player = new SimpleExoPlayer.Builder(this).build();
            player.addMediaItems(playList);
            // prepare starts loading the first item, and setPlayWhenReady(true) below starts
            // playback once it is ready.
            player.prepare();


            // Bind the player to the view.
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);

            Picasso pic = Picasso.with(getApplicationContext());

            // Right after the items are added, the current item is the first in the playlist, so
            // its id minus one indexes the starting song; for example, id "3" gives index 2.
            // startPosition must be below the list size so that a current item exists. Picasso
            // shows the default artwork while loading and on error.
            pic.load(songList.get(Integer.parseInt(player.getCurrentMediaItem().mediaId) - 1).getCover())
                    .placeholder(R.drawable.music_default)
                    .error(R.drawable.music_default)
                    .into(coverImage, null);

            nameLabel.setText(songList.get(Integer.parseInt(player.getCurrentMediaItem().mediaId) - 1).getName());

            // Later changes of song are handled by a listener given this activity and the full
            // song list.
            player.addListener(new MusicPlayerEventListener(this, songList));

        } else {

            String msg = getString(R.string.no_connection);

            showDialog(msg);

        }

        //when clicking on the playerView
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



            }
        });

    }

    /**
     * Message dialog with only cancel visible; its click and dismiss listeners receive this
     * activity.
     */
    public void showDialog(String string) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);

        final Button validate = (Button)dialog.findViewById(R.id.btn_validate);
        Button cancel = (Button)dialog.findViewById(R.id.btn_cancel);
        TextView message = dialog.findViewById(R.id.alert_msg);
        message.setText(string);

        validate.setVisibility(View.GONE);

        cancel.setOnClickListener(new MusicPlayerCancelClickListener(this));

        dialog.show();

        dialog.setOnDismissListener(new MusicPlayerDismissListener(this));

    }

    /**
     * Nulling the field lets onStart and onStop tell a released player from a live one.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On N and above the player is paused in onStop and released here; on older versions it is
        // released in onPause. releasePlayer sets the field to null, so a second call does
        // nothing.
        if ((Util.SDK_INT >= Build.VERSION_CODES.N)) {
            releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before Android N the player is released as soon as the screen loses the foreground. It
        // is created only in onCreate, so returning to the screen does not rebuild it.
        if ((Util.SDK_INT < Build.VERSION_CODES.N)) {
            releasePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // From N on, the player survives onStop and playback resumes here; before N nothing
        // happens.
        if ((Util.SDK_INT >= Build.VERSION_CODES.N) && player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses without releasing, keeping the playlist and position for onStart.
        if ((Util.SDK_INT >= Build.VERSION_CODES.N) && player != null) {
            player.setPlayWhenReady(false);
        }
    }
}
