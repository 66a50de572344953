/*
 * Plays a queue of Quran items with ExoPlayer, starting at the position given in the launching
 * intent. onCreate turns the items from that position to the end of the list into media items,
 * each tagged with its position. When online, it builds the player, starts playback, shows the
 * current item's cover and name, and registers an event listener that gets the same list. When
 * offline, no player is created and a cancel-only dialog is shown. The lifecycle methods pause and
 * resume or release the single player field, with behaviour that depends on the API level.
 */
package com.teltelio.sat.samproplus;

import com.squareup.picasso.RequestCreator;

import com.squareup.picasso.Picasso;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.listeners.QuranPlayToggleClickListener;
import app.listeners.QuranPlayerClickListener;
import app.listeners.QuranPlayerDialogClickListener;
import app.listeners.QuranPlayerDialogDismissListener;
import app.listeners.QuranPlayerEventListener;
import app.listeners.QuranPlayerToggleClickListener;
import app.model.QuranItem;
import com.teltelio.sat.samproplus.listeners.OnSwipeTouchListener;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.Util;
import com.device.net.utils.NetworkUtils;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

public class QuranPlayerActivity extends Activity {
    public int startPosition;
    public ArrayList<QuranItem> surahs;
    public PlayerView playerView;
    public GifImageView loadingGif, visualizerGif;
    public TextView surahName, errorMessage;
    public CircleImageView coverImage;
    public SimpleExoPlayer player;
    public List<MediaItem> mediaItems;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quran_player);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when "currentPosition" is absent. The extras bundle itself must be
        // non-null.
        startPosition = extras.getInt("currentPosition");
        surahs = extras.getParcelableArrayList("list");

        playerView = findViewById(R.id.video_layout);
        coverImage = findViewById(R.id.cover_img_player);
        surahName = findViewById(R.id.surah_name_player);

        playerView.setOnClickListener(new QuranPlayerClickListener(this));
        playerView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSingleTap() {
                // A single tap detected by the swipe listener toggles the playback controller.
                if (!playerView.isControllerVisible()) {
                    playerView.showController();
                } else {
                    playerView.hideController();
                }
            }
        });
        playerView.setOnClickListener(new QuranPlayerToggleClickListener(this));

        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setVisibility(View.VISIBLE);

        visualizerGif = findViewById(R.id.visualizer_gif);

        mediaItems = new ArrayList<>();
        // Worked example: with 10 items and startPosition 3, items 3 to 9 are queued with media
        // ids "4" to "10". startPosition must be below surahs.size(). Otherwise the queue is
        // empty, there is no current media item, and requireNonNull below throws.
        for (int i = startPosition; i < surahs.size(); i++) {
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(surahs.get(i).getUrl())
                    // the 1-based position in surahs, which the cover and title look-ups read back
                    .setMediaId(String.valueOf(i + 1))
                    .build();
            mediaItems.add(mediaItem);
        }

        if (NetworkUtils.isConnected(getApplicationContext())) {

            List<MediaItem> mItems = mediaItems;
            ArrayList<QuranItem> items = surahs;
            // On a newly created activity the player field is still null, so this call does
            // nothing. It only frees a player that already exists before the field is replaced.
            releasePlayer();

            AdaptiveTrackSelection.Factory dataSourceFactory;
            // An adaptive track-selection factory is given to DefaultTrackSelector together with
            // default parameters that need no Context.
            dataSourceFactory = new AdaptiveTrackSelection.Factory();

            // EXTENSION_RENDERER_MODE_PREFER makes the player try extension renderers before the
            // built-in ones when both are available.
            player = new SimpleExoPlayer.Builder(this,
                    new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                    .setTrackSelector(new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, dataSourceFactory)).build();

            // The queue is added and prepared before the player is attached to the view. With
            // playWhenReady set to true, playback starts once enough is buffered.
            player.addMediaItems(mItems);
            player.prepare();
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);

            // get background image
            Picasso picasso = Picasso.with(getApplicationContext());
            // Right after prepare, the current item is the first one queued, so mediaId minus one
            // equals startPosition. For example, id "4" reads items.get(3).
            RequestCreator requestCreator = picasso.load(items.get(Integer.parseInt(Objects.requireNonNull(player.getCurrentMediaItem()).mediaId) - 1).getImage());
            requestCreator.placeholder(R.drawable.quran_default);
            requestCreator.error(R.drawable.quran_default);
            requestCreator.into(coverImage, null);

            // get title
            surahName.setText(items.get(Integer.parseInt(player.getCurrentMediaItem().mediaId) - 1).getName());

            // The listener receives the full list, whose indexes the media ids were built from.
            player.addListener(new QuranPlayerEventListener(this, items));

        } else {
            String message = getString(R.string.no_connection);

            // Offline, player stays null, so the lifecycle methods below skip it.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_dialog);
            Button validateButton = (Button) dialog.findViewById(R.id.btn_validate);
            Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
            TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_msg);
            alertMessage.setText(message);
            validateButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(new QuranPlayerDialogClickListener(this));

            dialog.show();
            dialog.setOnDismissListener(new QuranPlayerDialogDismissListener(this));
        }

        playerView.setOnClickListener(new QuranPlayToggleClickListener(this));

        errorMessage = findViewById(R.id.error_message);
        // Only the text is set here; this method does not change the error view's visibility.
        errorMessage.setText(R.string.channel_down);

    }

    /**
     * Setting the field to null after release makes a second call harmless. This matters because
     * both onPause and onDestroy may call it.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // From API 24 on the player is paused here and released in onDestroy, below that released in onPause
        if (Util.SDK_INT >= Build.VERSION_CODES.N && player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This mirrors onStop: on API 24 and above, a player that still exists resumes when the
        // activity becomes visible again.
        if (Util.SDK_INT >= Build.VERSION_CODES.N && player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 the player is released as soon as the activity pauses, and the field
        // becomes null.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On API 24 and above the player lasts through stop and start and is freed only here.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }
}
