/*
 * Plays one video-on-demand URL full screen with ExoPlayer, keeps the viewer's place in a SQLite
 * "positions" table keyed by URL, and can hand the video to a cast device found through Connect
 * SDK discovery. onCreate wires the views, the database helper and, outside TV mode, discovery;
 * onResume then calls loadVideo, which reads the saved position, offers resume or restart when it
 * is above zero, and starts the player. savePosition is the only method that writes the position
 * back and releases the player, and a null player field is the shared signal, read by the
 * lifecycle methods and listeners, that the state has been saved. A successful cast launch saves
 * and drops local playback and shows remote controls; closing the cast reloads the video locally
 * from the saved position.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.CastDiscoveryProvider;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider;
import com.connectsdk.service.AirPlayService;
import com.connectsdk.service.CastService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import app.adapters.SamDatabaseHelper;
import com.device.net.utils.NetworkUtils;
import com.player.app.core.gestures.PlayerGestureListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class KidsVodPlayerActivity extends Activity implements ConnectableDeviceListener {

    public static final int DEFAULT_FLAG = 0;
    public SharedPreferences prefs;
    public Dialog dialog;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public String url;
    public String title;
    public String coverUrl;
    public String currentUrl;
    /**
     * Start position in milliseconds: raised by loadVideo to the largest saved value for the URL
     * and overwritten with the player's position by savePosition.
     */
    public long playbackPosition;
    /**
     * Window index copied from the player by savePosition and used by the resume, restart and
     * error-clip seeks; the player here is given a single media source.
     */
    public int windowIndex;
    /**
     * Play-when-ready flag copied from the player on save, then reapplied by the prompt buttons
     * and when the error clip hands back to the main player.
     */
    public boolean autoplay = true;
    /**
     * Database helper for the "positions" table; created in onCreate, read in loadVideo and
     * written in savePosition, so it must exist before onResume's first loadVideo.
     */
    public SamDatabaseHelper and = null;
    /**
     * Loading animation; visible from onCreate until the player reaches STATE_READY, and shown
     * again whenever the player leaves that state.
     */
    public GifImageView gimg;
    /**
     * Passed as prepare's resetPosition; false keeps the seek made just before prepare as the
     * start point.
     */
    public boolean resetPosition = false;

    // Declare variables for discovery and casting.
    public DiscoveryManager discoveryManager;
    /**
     * Device chosen in the picker, or restored during discovery by matching recentDeviceId;
     * cleared by the close button, by onDestroy and whenever discovery reports a removed device.
     */
    public ConnectableDevice selectedDevice;
    public Button castButton;
    public Button closeButton;
    /**
     * Both set by launchListener when a cast starts; launchSession is handed back to closeMedia,
     * mediaControl drives the remote buttons.
     */
    public LaunchSession launchSession;
    public MediaControl mediaControl;
    public MediaInfo mediaInfo;
    /**
     * Id of the last picked device, read from "MyPrefs" in onCreate and written by
     * deviceSelectListener.
     */
    public String recentDeviceId;
    public DevicePicker devicePicker;
    /**
     * Kept in a field so onDestroy removes the same listener instance that onCreate added.
     */
    private DiscoveryManagerListener discoveryListener;


    /**
     * Builds and starts a new player for the URL and records it in currentUrl, which savePosition
     * later uses as the table key. The caller must have left player null (savePosition does this),
     * because the field is overwritten here without releasing the old one.
     */
    public final void loadVideo(String url) {

        currentUrl = url;
        // Reads every row for this exact URL and keeps the largest position, but only if it beats
        // what playbackPosition already holds, so this loop never lowers the field; e.g. field 0
        // with rows 30000 and 90000 gives 90000.
        Cursor cursor = and.getReadableDatabase().query("positions",
                new String[]{"_id", "url", "position"},
                "url = ?", new String[]{currentUrl},
                null,
                null,
                null);

        while (cursor.moveToNext()) {

            long savedPosition = cursor.getLong(cursor.getColumnIndexOrThrow("position"));

            if (savedPosition > playbackPosition) {
                playbackPosition = savedPosition;
            }
        }
        cursor.close();

        DefaultExtractorsFactory extractorsFactory;
        AdaptiveTrackSelection.Factory trackSelectionFactory;
        DefaultBandwidthMeter transferListener;
        DefaultDataSourceFactory dataSourceFactory;
        MediaSource mediaSource;

        extractorsFactory = new DefaultExtractorsFactory();
        synchronized (extractorsFactory) {
            // Lets progressive streams without a seek index be seeked by assuming a constant
            // bitrate, which the saved-position seek needs.
            extractorsFactory.setConstantBitrateSeekingEnabled(true);
        }

        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The bandwidth meter is handed to the data source factory as its transfer listener, so it
        // observes the bytes this source downloads.
        transferListener = new DefaultBandwidthMeter.Builder(this).build();

        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "SamProKids-v2.0.11"), transferListener);

        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(url)));

        // Extension renderers are enabled alongside the built-in ones; the track selector uses the
        // adaptive factory built above.
        player = new SimpleExoPlayer.Builder(this,
                new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON))
                .setTrackSelector(new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, trackSelectionFactory)).build();

        // A saved position above zero means the viewer has watched part of this URL before, so
        // they are asked whether to resume or restart.
        if (playbackPosition > 0) {

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.kids_custom_multi_dialog);

            Button restart = dialog.findViewById(R.id.btn_cancel_multi);
            Button resume = dialog.findViewById(R.id.btn_validate_multi);

            TextView alertTitle = dialog.findViewById(R.id.alert_msg_title);
            TextView alertDesc = dialog.findViewById(R.id.alert_description);

            alertTitle.setText(R.string.continue_watching);
            alertDesc.setText(R.string.continue_watching_msg);

            resume.setText(R.string.continue_btn);
            restart.setText(R.string.restart_btn);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // The player stays detached from the view until one of the prompt's buttons reattaches
            // it.
            playerView.setPlayer(null);

            player.pause();


            resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resume reattaches the player and seeks to the window and position loaded
                    // from the table.
                    playerView.setPlayer(player);

                    player.setPlayWhenReady(autoplay);

                    player.seekTo(windowIndex, playbackPosition);

                    dialog.dismiss();

                }
            });

            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restart zeroes the field before seeking so playback starts at 0; the stored
                    // row keeps its old value until the next savePosition overwrites it.
                    playbackPosition = 0;
                    playerView.setPlayer(player);
                    player.setPlayWhenReady(autoplay);
                    player.seekTo(windowIndex, playbackPosition);

                    dialog.dismiss();
                }
            });

            dialog.show();

            // Runs after either button dismisses the prompt, which has set the player going. Only
            // when the connection is gone does savePosition release the player and set it to null,
            // then the no_connection dialog is shown and the activity finishes when that dialog
            // closes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        return;
                    }
                    savePosition();

                    String errorMsg = getString(R.string.no_connection);

                    playerView.setPlayer(null);

                    Dialog errorDialog = new Dialog(KidsVodPlayerActivity.this);
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    errorDialog.setContentView(R.layout.custom_dialog);

                    Button cancel = errorDialog.findViewById(R.id.btn_cancel);
                    Button validate = errorDialog.findViewById(R.id.btn_validate);
                    TextView alertMsg = errorDialog.findViewById(R.id.alert_msg);

                    alertMsg.setText(errorMsg);
                    validate.setVisibility(View.GONE);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorDialog.dismiss();
                            // savePosition already ran when the dialog was built and nulled the
                            // player, so this call finds nothing to save.
                            savePosition();
                            finish();
                        }
                    });

                    errorDialog.show();

                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            });
        } else {
            playerView.setPlayer(player);
        }

        // Sets the start point before prepare; because resetPosition is false, prepare keeps it
        // instead of jumping to the default position.
        player.seekTo(playbackPosition);


        player.prepare(mediaSource, resetPosition, false);
        // Runs on both branches after the prompt is shown; on the prompt path the buttons set
        // play-when-ready again from autoplay.
        player.setPlayWhenReady(true);
        player.addListener(new Player.EventListener() {

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The loading animation tracks buffering: hidden only in STATE_READY, shown in
                // idle, buffering and ended.
                if (playbackState == Player.STATE_READY) {
                    gimg.setVisibility(View.INVISIBLE);
                } else {
                    gimg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                // Saves and releases the failed player first, so player is null while the fallback
                // clip plays. The clip comes from the bundled raw resource and plays in player1,
                // which no field holds.
                savePosition();
                gimg.setVisibility(View.INVISIBLE);

                SimpleExoPlayer player1 = new SimpleExoPlayer.Builder(KidsVodPlayerActivity.this).build();
                Uri rawVideoUri = RawResourceDataSource.buildRawResourceUri(R.raw.down);


                MediaSource mediaSource1 = new ProgressiveMediaSource.Factory(
                        new DefaultDataSourceFactory(KidsVodPlayerActivity.this, "SamProKids-v2.0.11", null),
                        new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(rawVideoUri));

                player1.prepare(mediaSource1);

                playerView.setPlayer(player1);
                player1.setPlayWhenReady(true);

                player1.addListener(new Player.EventListener() {

                    @Override
                    public void onTimelineChanged(Timeline timeline, Object o, int i) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean b) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean b, int i) {
                        // When the fallback clip ends, the main video is restored. Example: an
                        // error at 120000 ms saves 120000; the zero set here is raised back to
                        // 120000 by loadVideo's table read, so the resume prompt appears.
                        if (i == Player.STATE_ENDED) {
                            playbackPosition = 0;
                            // If no player has been created since the error, the clip player is
                            // released and the video rebuilt from currentUrl.
                            if (player == null) {
                                player1.release();
                                loadVideo(currentUrl);
                                return;
                            }
                            // If a player exists again, it is reattached and restarted from
                            // position 0 in its current window.
                            playerView.setPlayer(player);
                            player.setPlayWhenReady(autoplay);
                            player.seekTo(windowIndex, playbackPosition);
                        }
                    }

                    @Override
                    public void onRepeatModeChanged(int i) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean b) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {

                    }

                    @Override
                    public void onPositionDiscontinuity(int i) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }
                });

            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();

        // The save runs in exactly one lifecycle path. When Util.SDK_INT is 24 or more it runs in onStop
        // and onDestroy, otherwise in onPause. Only the first call does any work, because
        // savePosition nulls the player.
        if (Util.SDK_INT >= Build.VERSION_CODES.N)
            savePosition();

    }

    /**
     * Before API 24, onPause is the point where position is saved; onStop and onDestroy skip the
     * save on those versions.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT < Build.VERSION_CODES.N)
            savePosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Util.SDK_INT >= Build.VERSION_CODES.N)
            savePosition();

        // Ends any running cast media, then detaches and stops discovery; in TV mode both fields
        // stay null and both steps are skipped.
        if (selectedDevice != null) {
            selectedDevice.getMediaPlayer().closeMedia(launchSession, null);
            selectedDevice = null;
        }

        if (discoveryManager != null) {
            discoveryManager.removeListener(discoveryListener);
            discoveryManager.stop();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Sticky immersive full screen: system bars stay hidden and reappear only briefly on a
        // swipe. Reapplied on every resume.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // A player kept across a pause without a stop is still in use.
        if (player != null)
            return;

        // Without a connection no player is built; the error dialog finishes the activity once it
        // is dismissed by its button or otherwise.
        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            loadVideo(url);
        } else {
            String errorMsg = this.getString(R.string.no_connection);

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_dialog);

            Button cancel = dialog.findViewById(R.id.btn_cancel);
            Button validate = dialog.findViewById(R.id.btn_validate);
            TextView alertMsg = dialog.findViewById(R.id.alert_msg);

            alertMsg.setText(errorMsg);
            validate.setVisibility(View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

    }


    /**
     * Masks uiMode down to its type bits so that night-mode bits don't affect the television
     * check.
     */
    public final boolean isTvMode() {
        int mMode = Configuration.UI_MODE_TYPE_MASK & getApplicationContext().getResources().getConfiguration().uiMode;

        return mMode == Configuration.UI_MODE_TYPE_TELEVISION;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes only once savePosition has run, because only then do the fields hold the player's
        // latest state; while a player exists nothing extra is stored.
        if (player == null) {
            outState.putLong("playback_position", playbackPosition);
            outState.putInt("current_window_index", windowIndex);
            outState.putBoolean("autoplay", autoplay);
        }
    }

    public View.OnClickListener castClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A new picker is built on each click; the chosen device comes back through
            // deviceSelectListener.
            devicePicker = new DevicePicker(KidsVodPlayerActivity.this);
            AlertDialog dialog = devicePicker.getPickerDialog(getString(R.string.select_device), deviceSelectListener);
            dialog.show();
        }
    };

    public AdapterView.OnItemClickListener deviceSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            selectedDevice = (ConnectableDevice) parent.getItemAtPosition(position);

            // Storing the id lets the discovery listener in a later onCreate reselect this device,
            // compared case-insensitively.
            SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("recentDeviceId", selectedDevice.getId());
            editor.apply();

            // An existing connection is dropped first and this activity registered before
            // connecting, so the onDeviceReady that starts the cast reaches this activity; connect
            // is called only if the device no longer reports itself connected.
            if (selectedDevice.isConnected())
                selectedDevice.disconnect();

            selectedDevice.addListener(KidsVodPlayerActivity.this);

            if (!selectedDevice.isConnected())
                selectedDevice.connect();
        }
    };

    /**
     * Connection failures, pairing requests, capability changes and disconnects are ignored; the
     * UI changes only on device ready and on a successful launch.
     */
    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
    }

    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
    }

    /**
     * Builds media info from url, title and cover and asks the selected device to play it without
     * looping; the outcome arrives in launchListener. Each type test looks for the text anywhere
     * in the URL, not only at its end, and the first test that matches in this order wins, e.g. a
     * URL ending in .mkv gets video/x-matroska unless it also contains mp4.
     */
    @Override
    public void onDeviceReady(final ConnectableDevice device) {
        // Pick the MIME type from the URL.
        mediaInfo = (url.contains("mp4") ? new MediaInfo.Builder(url, "video/mp4")
                : (url.contains("mkv") ? new MediaInfo.Builder(url, "video/x-matroska")
                : (url.contains("avi") ? new MediaInfo.Builder(url, "video/x-msvideo")
                : (url.contains("3gp") ? new MediaInfo.Builder(url, "video/3gpp")
                : (url.contains("flv") ? new MediaInfo.Builder(url, "video/x-flv")
                : (url.contains("wmv") ? new MediaInfo.Builder(url, "video/x-ms-wmv")
                : (url.contains("mov") ? new MediaInfo.Builder(url, "video/quicktime")
                : (url.contains("ts") ? new MediaInfo.Builder(url, "video/mp2ts")
                : new MediaInfo.Builder(url, "application/octet-stream"))))))))) // Default MIME type
                .setTitle(title)
                .setIcon(coverUrl)
                .build();

        if (selectedDevice != null) {
            MediaPlayer mediaPlayer = selectedDevice.getMediaPlayer();
            mediaPlayer.playMedia(mediaInfo, false, launchListener);
        }
    }

    public MediaPlayer.LaunchListener launchListener = new MediaPlayer.LaunchListener() {
        // A failed launch changes nothing, so local playback carries on.
        @Override
        public void onError(ServiceCommandError error) {
        }

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            launchSession = object.launchSession;
            mediaControl = object.mediaControl;
            // The remote player is moved to the local position before savePosition below releases
            // the local player; with player already null, the last saved position in the field is
            // sent instead.
            mediaControl.seek(player != null ? player.getCurrentPosition() : playbackPosition, null);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Save the current playback position in your SQLite table.
            savePosition();

            // Stop local playback
            // Update UI as needed
            playerView.setVisibility(View.GONE);
            castButton.setVisibility(View.GONE);

            RelativeLayout castContainer = findViewById(R.id.cast_container);
            castContainer.setVisibility(View.VISIBLE);
            TextView castVodName = findViewById(R.id.cast_vod_name);
            TextView castVodMessage = findViewById(R.id.cast_vod_message);
            ImageButton castRewButton = findViewById(R.id.exo_rew_cast);
            ImageButton castPlayButton = findViewById(R.id.exo_play_cast);
            ImageButton castPauseButton = findViewById(R.id.exo_pause_cast);
            ImageButton castFfwdButton = findViewById(R.id.exo_ffwd_cast);

            // The remote media starts playing, so only pause is offered at first; the play and
            // pause buttons swap visibility on each press.
            castPlayButton.setVisibility(View.GONE);

            castPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaControl.play(null);
                    castPauseButton.setVisibility(View.VISIBLE);
                    castPlayButton.setVisibility(View.GONE);
                }
            });

            castPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaControl.pause(null);
                    castPauseButton.setVisibility(View.GONE);
                    castPlayButton.setVisibility(View.VISIBLE);
                }
            });

            castRewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaControl.getPosition(new MediaControl.PositionListener() {
                        @Override
                        public void onSuccess(Object position) {
                            // Reads the remote position, then seeks 15 seconds back; e.g. 60000 ms
                            // becomes 45000.
                            long newWindowPosition = (Long) position - 15000;
                            mediaControl.seek(newWindowPosition, null);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    });
                }
            });

            castFfwdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaControl.getPosition(new MediaControl.PositionListener() {
                        @Override
                        public void onSuccess(Object position) {
                            // Reads the remote position, then seeks 15 seconds ahead; e.g. 60000
                            // ms becomes 75000.
                            long newWindowPosition = (Long) position + 15000;
                            mediaControl.seek(newWindowPosition, null);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    });
                }
            });

            castVodName.setText(title);

            String message;

            // The friendly device name fills the localized message; with no selected device a
            // fixed English text is shown.
            if (selectedDevice != null) {
                message = String.format(getResources().getString(R.string.currently_casting), selectedDevice.getFriendlyName());
            } else {
                message = "You are already casting ...";
            }

            castVodMessage.setText(message);


            // Set only after a launch succeeds. The local player was released at launch, so
            // loadVideo builds a new one from the position saved then, and the resume prompt
            // appears when that position is above zero.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedDevice != null) {
                        selectedDevice.getMediaPlayer().closeMedia(launchSession, null);
                        selectedDevice = null;
                    }

                    castButton.setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.cast_container)).setVisibility(View.GONE);
                    playerView.setVisibility(View.VISIBLE);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    // Load the video onto the local device.
                    // You can use your SQLite table to retrieve the playback position.
                    loadVideo(url);
                }
            });
        }
    };

    /**
     * Does nothing when player is null, so repeated calls from the lifecycle, dialog, error and
     * cast paths are harmless. Otherwise copies position, window and play-when-ready into the
     * fields, writes the position row for currentUrl, then releases the player and sets it to
     * null, the state other methods test to know the position was saved.
     */
    public void savePosition() {
        if (player != null) {

            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            autoplay = player.getPlayWhenReady();

            SQLiteDatabase db = and.getWritableDatabase();

            // Update the playback position in the SQLite table.
            ContentValues values = new ContentValues();
            values.put("position", player.getCurrentPosition());

            // Perform the update operation using the URL as a unique identifier.
            int rowsAffected = db.update("positions", values, "url LIKE ?", new String[]{currentUrl});

            // Check if any rows were updated (if yes, then the URL exists in the table).
            if (rowsAffected == 0) {
                // The URL does not exist in the table, so insert a new row.
                values.put("url", currentUrl);
                values.put("position", player.getCurrentPosition());
                // The row is inserted only when the update touched none; values already holds the
                // position, so only the url column is added.
                long newRowId = db.insert("positions", null, values);
            }


            // Release comes after the writes because the position is read from the live player
            // above.
            player.release();
            player = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing runs onPause, onStop and onDestroy, which save the position before the
        // activity goes.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kids_vod_player);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        recentDeviceId = prefs.getString("recentDeviceId", null);

        // Casting is set up only outside TV mode; there castButton, closeButton and
        // discoveryManager stay null, and the uses below sit behind isTvMode checks or cast
        // callbacks that need a selected device.
        if (!isTvMode()) {
            // Initialize UI elements.
            castButton = findViewById(R.id.btn_cast);
            castButton.setOnClickListener(castClickListener);
            closeButton = findViewById(R.id.btn_close);


            // Initialize discovery manager.
            CapabilityFilter capabilityFilter = new CapabilityFilter(
                    MediaPlayer.Play_Video);

            // The shared discovery instance is limited to devices that can play video, each
            // service type paired with the protocol that finds it.
            discoveryManager = DiscoveryManager.getInstance();
            discoveryManager.setCapabilityFilters(capabilityFilter);


            discoveryManager.registerDeviceService(AirPlayService.class, ZeroconfDiscoveryProvider.class);
            discoveryManager.registerDeviceService(CastService.class, CastDiscoveryProvider.class);
            discoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
            discoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);

            discoveryListener = new DiscoveryManagerListener() {
                @Override
                public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                    // The first discovered device whose id matches the stored one becomes the
                    // selection without being connected here; a device already selected is kept.
                    if (recentDeviceId != null && selectedDevice == null) {
                        if (device.getId().equalsIgnoreCase(recentDeviceId))
                            selectedDevice = device;
                    }

                    // Display a cast button
                    castButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                    // Handle device update
                    // Display a cast button
                    castButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                    // Handle device removal
                    castButton.setVisibility(View.GONE);
                    // The selection is cleared on any removal, whichever device was removed.
                    selectedDevice = null;
                }

                @Override
                public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
                    // Handle discovery failure
                    castButton.setVisibility(View.GONE);
                }
            };
            // The listener is added before start so the first device events reach it.
            discoveryManager.addListener(discoveryListener);

            // Start device discovery.
            discoveryManager.start();

        }


        // The launching intent must supply extras; url, name and cover feed both local playback
        // and the cast media info.
        Bundle bundle = getIntent().getExtras();

        url = bundle.getString("url");
        title = bundle.getString("name");
        coverUrl = bundle.getString("cover");
        boolean existingSerie = bundle.getBoolean("show");

        playerView = findViewById(R.id.video_layout);


        // The helper and playerView must be ready before onResume, which calls loadVideo right
        // after this method.
        and = new SamDatabaseHelper(this);

        playerView.setOnTouchListener(new PlayerGestureListener(this) {

            // Casts straight to the selected device, which may have been restored by discovery
            // without a connect from this activity; the MIME choice follows the same order as
            // onDeviceReady.
            @Override
            public void onCastGesture() {
                if (!isTvMode() && selectedDevice != null) {

                    if (url.contains("mp4")) {
                        mediaInfo = new MediaInfo.Builder(url, "video/mp4")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    } else if (url.contains("mkv")) {
                        mediaInfo = new MediaInfo.Builder(url, "video/x-matroska")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    } else if (url.contains("avi")) {
                        mediaInfo = new MediaInfo.Builder(url, "video/x-msvideo")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    } else if (url.contains("3gp")) {
                        mediaInfo = new MediaInfo.Builder(url, "video/3gpp")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    } else if (url.contains("flv")) {
                        mediaInfo = new MediaInfo.Builder(url, "video/x-flv")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    } else if (url.contains("wmv")) {
                        mediaInfo = new MediaInfo.Builder(url, "video/x-ms-wmv")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    } else if (url.contains("mov")) {
                        mediaInfo = new MediaInfo.Builder(url, "video/quicktime")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    } else if (url.contains("ts")) {
                        mediaInfo = new MediaInfo.Builder(url, "video/mp2ts")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    } else {
                        mediaInfo = new MediaInfo.Builder(url, "application/octet-stream")
                                .setTitle(title)
                                .setIcon(coverUrl)
                                .build();
                    }

                    MediaPlayer mediaPlayer = selectedDevice.getMediaPlayer();
                    mediaPlayer.playMedia(mediaInfo, false, launchListener);
                }

            }

            @Override
            public void onSingleTap() {
                // A tap toggles the controller; the cast button appears with it only if discovery
                // has found at least one device and hides with it.
                if (!playerView.isControllerVisible()) {
                    playerView.showController();
                    if (!isTvMode() && discoveryManager.getAllDevices().size() > 0)
                        castButton.setVisibility(View.VISIBLE);
                } else {
                    playerView.hideController();
                    if (!isTvMode() && castButton.getVisibility() == View.VISIBLE)
                        castButton.setVisibility(View.GONE);
                }
            }

            LinearLayout mTv_layout = KidsVodPlayerActivity.this.findViewById(R.id.panel);
        });
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTvMode() && selectedDevice != null) {

                }
            }
        });

        // Shown here, before onResume's loadVideo installs the listener that later hides it.
        gimg = findViewById(R.id.loading_gif);
        gimg.setVisibility(View.VISIBLE);

    }

}
