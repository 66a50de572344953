/*
 * Plays one on-demand video, whose URL comes in the launch intent, through ExoPlayer and resumes
 * it from a position stored in a local SQLite "positions" table. On non-television devices it can
 * also send the same URL to a cast receiver it has discovered. onCreate reads the intent extras
 * and sets up gestures, subtitle styling and device discovery. onResume calls preparePlayer when
 * the network is up and shows a no-connection dialog when it is not. preparePlayer loads the
 * stored position, builds the media source and either starts playback or pauses behind a
 * continue/restart dialog. savePositionAndRelease writes the position back and frees the player;
 * it runs on lifecycle exits, on player errors and after a cast launch succeeds, when CastOwner
 * replaces the video view with remote controls.
 */
package com.teltelio.sat.samproplus;

import com.squareup.picasso.RequestCreator;


import com.device.net.utils.NetworkUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.VodDialogClickListener;
import app.listeners.VodDismissListener;
import app.listeners.VodForwardClickListener;
import app.listeners.VodFullscreenClickListener;
import app.listeners.VodPauseClickListener;
import app.listeners.VodPlayPauseClickListener;
import app.listeners.VodPlayerDismissListener;
import app.listeners.VodResumeClickListener;
import app.listeners.VodRestartClickListener;
import app.listeners.VodRewindClickListener;
import app.adapters.SamDatabaseHelper;
import com.player.app.core.gestures.PlayerGestureListener;

import androidx.core.content.res.ResourcesCompat;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import app.picasso.OkHttpDownloader;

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
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements ConnectableDeviceListener so that a device chosen in the picker reports back here,
 * and onDeviceReady then launches the media on it. Many fields are public because the listener
 * classes in app.listeners are built with this activity as an argument.
 */
public class VodPlayerActivity extends Activity implements ConnectableDeviceListener
{
    /**
     * Used as the background, window and edge colours of the caption style; colour 0 is fully
     * transparent.
     */
    public static final int DEFAULT_VALUE = 0;

    public SamDatabaseHelper dbHelper;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    /**
     * Position in milliseconds, shared by preparePlayer, savePositionAndRelease and CastOwner;
     * preparePlayer replaces it only when a stored value is larger.
     */
    public long playbackPosition;
    /**
     * currentUrl is the key that savePositionAndRelease writes under and is set by preparePlayer;
     * mediaUrl is the intent URL and is also what gets cast.
     */
    public String currentUrl , mediaUrl;
    public int windowIndex;
    /**
     * resetPosition is passed to player.prepare; while it is false, the seek made just before
     * prepare is kept.
     */
    public boolean playWhenReady = true, resetPosition = false;
    public String mediaName,coverUrl;
    public GifImageView loadingGif;
    public TextView errorText;
    public Dialog dialog;
    public SharedPreferences prefs;
    public DefaultTrackSelector trackSelector;
    public String licenceUrl;
    public String userAgent;
    public DiscoveryManager discoveryManager;
    public MediaInfo mediaInfo;
    public Button castButton, closeButton;
    public DevicePicker devicePicker;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance it registered.
     */
    private DiscoveryManagerListener discoveryListener;
    /**
     * Selected cast target: set by the picker or by discovery matching recentDeviceId, and cleared
     * when discovery reports a removal.
     */
    public ConnectableDevice device;
    public LaunchSession launchSession;
    public MediaControl mediaControl;
    public String recentDeviceId;
    /**
     * Builds a new DevicePicker on every click, so the list reflects the devices known at that
     * moment.
     */
    public View.OnClickListener castClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
           devicePicker = new DevicePicker(VodPlayerActivity.this);
           android.app.AlertDialog dialog = devicePicker.getPickerDialog(getString(R.string.select_device), deviceClickListener);
            dialog.show();
        }
    };
    public AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            device = (ConnectableDevice) parent.getItemAtPosition(position);

            // Save the device id to SharedPreferences
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
            editor.putString("recentDeviceId", device.getId());
            editor.apply();

            // Dropping an existing connection first makes the connect below start a fresh session,
            // so the ready callback runs again and the media is launched once more.
            if (device.isConnected())
                device.disconnect();

            // Registered before connect so that the ready callback for this connection is not
            // missed.
            device.addListener(VodPlayerActivity.this);

            if (!device.isConnected())
                device.connect();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_player);
        // Same preferences file that the picker writes recentDeviceId into, so the last chosen
        // device survives restarts.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        recentDeviceId = prefs.getString("recentDeviceId", null);
        // Discovery and the cast button exist only on non-TV devices; on a TV, castButton,
        // closeButton and discoveryManager stay null, which is why later code tests isTelevision
        // before touching them.
        if (!isTelevision())
        {
            castButton = findViewById(R.id.btn_cast);
            castButton.setOnClickListener(castClickListener);

            closeButton = findViewById(R.id.btn_close);

            // Only devices that report video playback capability are discovered.
            CapabilityFilter filter = new CapabilityFilter("MediaPlayer.Play.Video");
            discoveryManager = DiscoveryManager.getInstance();
            discoveryManager.setCapabilityFilters(filter);
            // Each cast service is paired with the discovery protocol that finds it: Zeroconf for
            // AirPlay, the Cast provider for Cast, and SSDP for Roku and webOS.
            discoveryManager.registerDeviceService(AirPlayService.class, ZeroconfDiscoveryProvider.class);
            discoveryManager.registerDeviceService(CastService.class, CastDiscoveryProvider.class);
            discoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
            discoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
            discoveryListener = new DiscoveryManagerListener()
            {
                @Override
                public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device)
                {
                    // A device is adopted only while none is selected, and only when its id
                    // matches the saved one, ignoring case. The device is not connected here; the
                    // cast gesture uses it directly.
                    if (recentDeviceId != null && VodPlayerActivity.this.device == null)
                    {
                        if (device.getId().equalsIgnoreCase(recentDeviceId))
                            VodPlayerActivity.this.device = device;
                    }
                    // Any discovered device makes the cast button visible.
                    castButton.setVisibility(View.VISIBLE);
                }
                @Override
                public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device)
                {
                    castButton.setVisibility(View.VISIBLE);
                }
                @Override
                public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device)
                {
                    // Any removal hides the button and clears the selection, whichever device
                    // left.
                    castButton.setVisibility(View.GONE);
                    VodPlayerActivity.this.device = null;
                }
                @Override
                public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error)
                {
                    castButton.setVisibility(View.GONE);
                }
            };
            discoveryManager.addListener(discoveryListener);
            discoveryManager.start();
        }

        // The extras are read without a null check, so the launching intent must carry them; "url"
        // is then used by onResume and by both cast paths.
        Bundle extras = getIntent().getExtras();
        mediaUrl = extras.getString("url");
        mediaName = extras.getString("name");
        coverUrl = extras.getString("cover");
        extras.getBoolean("show");
        licenceUrl = extras.getString("licenceUrl");
        userAgent = extras.getString("userAgent");

        playerView = findViewById(R.id.video_layout);
        dbHelper = new SamDatabaseHelper(this);

        // PlayerGestureListener receives the activity; only the two callbacks below are overridden
        // here.
        playerView.setOnTouchListener(new PlayerGestureListener(this)
        {

            // Toggles the player controls and the cast button
            @Override
            public void onSingleTap()
            {
                if (!playerView.isControllerVisible())
                {
                    playerView.showController();
                    // The cast button is shown with the controls only when discovery currently
                    // knows at least one device.
                    if (!isTelevision() && discoveryManager.getAllDevices().size() > 0)
                        castButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    playerView.hideController();
                    if (!isTelevision() && castButton.getVisibility() == View.VISIBLE)
                        castButton.setVisibility(View.GONE);
                }
            }

            // Sends the current media to the selected cast device
            @Override
            public void onCastGesture()
            {
                if (!isTelevision() && device != null)
                {
                    // The MIME type comes from the first listed substring found anywhere in the
                    // URL, tested in this order. For example, a URL containing both "mp4" and "ts"
                    // is sent as video/mp4; a URL with none of them falls back to
                    // application/octet-stream.
                    if (mediaUrl.contains("mp4"))
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "video/mp4").setTitle(mediaName).setIcon(coverUrl).build();
                    else if (mediaUrl.contains("mkv"))
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "video/x-matroska").setTitle(mediaName).setIcon(coverUrl).build();
                    else if (mediaUrl.contains("avi"))
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "video/x-msvideo").setTitle(mediaName).setIcon(coverUrl).build();
                    else if (mediaUrl.contains("3gp"))
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "video/3gpp").setTitle(mediaName).setIcon(coverUrl).build();
                    else if (mediaUrl.contains("flv"))
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "video/x-flv").setTitle(mediaName).setIcon(coverUrl).build();
                    else if (mediaUrl.contains("wmv"))
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "video/x-ms-wmv").setTitle(mediaName).setIcon(coverUrl).build();
                    else if (mediaUrl.contains("mov"))
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "video/quicktime").setTitle(mediaName).setIcon(coverUrl).build();
                    else if (mediaUrl.contains("ts"))
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "video/mp2ts").setTitle(mediaName).setIcon(coverUrl).build();
                    else
                        mediaInfo = new MediaInfo.Builder(mediaUrl, "application/octet-stream").setTitle(mediaName).setIcon(coverUrl).build();

                    // shouldLoop is false; the launch result goes to CastOwner through
                    // launchListener.
                    device.getMediaPlayer().playMedia(mediaInfo, false, launchListener);
                }
            }
        });

        // Font sizes carried inside subtitle tracks are ignored, so the view's own sizing and the
        // style below apply.
        playerView.getSubtitleView().setApplyEmbeddedFontSizes(false);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.nexaheavy);
        // White text in the bundled font, with transparent background, window and edge colours.
        CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, DEFAULT_VALUE, DEFAULT_VALUE,
                0x01, DEFAULT_VALUE, typeface);
        playerView.getSubtitleView().setStyle(style);

        loadingGif = findViewById(R.id.loading_gif);
        // The loading animation stays visible until the player reports STATE_READY.
        loadingGif.setVisibility(View.VISIBLE);

        errorText = findViewById(R.id.error_message);
        // The error text is prepared now but shown only by onPlayerError.
        errorText.setText(R.string.vod_down);
    }

    /**
     * Masks uiMode down to its type bits and compares them with the television type; it is
     * evaluated on every call, not cached.
     */
    public final boolean isTelevision()
    {
        return (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Immersive fullscreen flags are reapplied on each resume because the system can clear
        // them while the activity is in the background.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // A player is built on every resume; the release on pause or stop sets player to null, so
        // each resume starts from a fresh instance.
        if (NetworkUtils.isConnected(getApplicationContext()))
        {
            preparePlayer(mediaUrl, licenceUrl, userAgent);
        }
        else
        {
            final String message = getString(R.string.no_connection);
            dialog = new Dialog(VodPlayerActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_dialog);
            Button validate = dialog.findViewById(R.id.btn_validate);
            validate.setVisibility(View.GONE);
            Button cancel = dialog.findViewById(R.id.btn_cancel);
            TextView tittle = dialog.findViewById(R.id.alert_msg);
            tittle.setText(message);
            // Both listeners receive the activity; the dialog offers only the cancel button
            // because validate is hidden.
            cancel.setOnClickListener(new VodDialogClickListener(this));

            dialog.show();
            dialog.setOnDismissListener(new VodDismissListener(this));
        }
    }

    /**
     * The order of steps matters: the stored position is read before the player is built, the seek
     * happens before prepare, and prepare runs with resetPosition false so the seek is kept. url
     * also becomes currentUrl, the key used later to save.
     */
    public final void preparePlayer(String url, String licenceUrl, String userAgent)
    {

        currentUrl = url;
        // Take the largest saved position for this URL
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {"_id", "url", "position"};
        String selection = "url = ?";
        String[] selectionArgs = {url};
        // Several rows may match one URL, and the loop keeps the largest. For example, rows
        // holding 12000 and 45000 with an in-memory value of 0 leave playbackPosition at 45000.
        Cursor cursor = db.query("positions", projection, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            long position = cursor.getLong(cursor.getColumnIndexOrThrow("position"));
            if (position > playbackPosition) {
                playbackPosition = position;
            }
        }
        cursor.close();

        // Extension renderers, when bundled, are preferred over the platform decoders.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

        DefaultLoadControl loadControl = new DefaultLoadControl();
        // Set up the track selector
        AdaptiveTrackSelection.Factory builder = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, builder);
        // Copy the current parameters, with "ar" as the preferred subtitle language
        trackSelector.setParameters(trackSelector.buildUponParameters().setPreferredTextLanguage("ar"));

        // The bandwidth meter feeds the adaptive track selection set up above.
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector)
                .setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

        Uri uri = Uri.parse(url);

        // The type is inferred from the URI's file extension: .mpd maps to DASH, .m3u8 to HLS,
        // .ism to SmoothStreaming, and anything else to TYPE_OTHER.
        @SuppressWarnings("deprecation") int type = Util.inferContentType(uri);
        // Arguments are the user agent, no transfer listener, 8000 ms connect and read timeouts,
        // and permission to follow cross-protocol redirects. The same factory serves media and
        // licence requests.
        DefaultHttpDataSourceFactory mediaDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null,
                8000, 8000, true);

        // ClearKey session manager whose licence requests go to licenceUrl. Sessions are
        // multi-session and also used for clear content, clear samples are not played before keys
        // arrive, and sessions are kept alive for 300000 ms, which is five minutes.
        UUID drmSchemeUuid = C.CLEARKEY_UUID;
        HttpMediaDrmCallback httpDrmCallback = new HttpMediaDrmCallback(licenceUrl, false, mediaDataSourceFactory);
        HashMap<String, String> empty = new HashMap<>();
        UUID widevineUuid = C.WIDEVINE_UUID;
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(drmSchemeUuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .setKeyRequestParameters(empty).setMultiSession(true)
                .setUseDrmSessionsForClearContent().setPlayClearSamplesWithoutKeys(false).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy())
                .setSessionKeepaliveMs(300000L).build(httpDrmCallback);

        // Only the DASH branch attaches the session manager built above; the progressive branch
        // takes its manager from the default provider.
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(mediaDataSourceFactory);
                dashFactory.setDrmSessionManager(drmSessionManager);
                mediaSource = dashFactory.createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(mediaDataSourceFactory);
                // Chunkless preparation lets HLS prepare from the playlist's declared formats
                // without first downloading media segments.
                hlsFactory.setAllowChunklessPreparation(true);
                mediaSource = hlsFactory.createMediaSource(MediaItem.fromUri(uri));
                break;
            // Progressive sources have their container detected by the default extractors, and
            // loading is checked for continuation every 1024 * 1024 bytes, that is 1 MiB.
            case C.TYPE_OTHER:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();
                DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
                MediaItem mediaItem = MediaItem.fromUri(uri);
                // MediaItem.fromUri always sets playbackProperties, so this check documents the
                // assumption rather than expecting a failure.
                Objects.requireNonNull(mediaItem.playbackProperties);
                Object tag = mediaItem.playbackProperties.tag;

                mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorsFactory)
                        .setDrmSessionManager(drmProvider.get(mediaItem)).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        .setContinueLoadingCheckIntervalBytes(1024 * 1024).createMediaSource(mediaItem);
                break;
            // Any other inferred type ends preparation with an exception.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }

        // With a stored position, the view is detached and playback paused while a dialog that
        // cannot be dismissed asks whether to continue (validate) or restart (cancel); otherwise
        // playback starts at once.
        if (playbackPosition > 0)
        {
            dialog = new Dialog(VodPlayerActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.custom_multi_dialog);
            Button validate = dialog.findViewById(R.id.btn_validate_multi);
            Button cancel = dialog.findViewById(R.id.btn_cancel_multi);

            TextView title = dialog.findViewById(R.id.alert_msg_title);
            TextView description = dialog.findViewById(R.id.alert_description);
            title.setText(R.string.continue_watching);
            description.setText(R.string.continue_watching_msg);
            validate.setText(R.string.continue_btn);
            cancel.setText(R.string.restart_btn);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            playerView.setPlayer(null);
            player.pause();
            player.setPlayWhenReady(false);

            validate.setOnClickListener(new VodResumeClickListener(this));
            cancel.setOnClickListener(new VodRestartClickListener(this));

            dialog.show();
            dialog.setOnDismissListener(new VodPlayerDismissListener(this));
            player.setPlayWhenReady(false);
        }
        else
        {
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
        }

        // The seek runs in both branches; with no stored position it seeks to 0.
        player.seekTo(playbackPosition);


        // The source is prepared without resetting its state, and resetPosition decides whether
        // the seek above is kept.
        player.prepare(mediaSource, resetPosition, false);

        player.addListener(new Player.EventListener()
        {
            @Override
            public void onPlaybackStateChanged(int playbackState)
            {
                switch (playbackState)
                {
                    // Every other state (idle, buffering, ended) shows the loading animation
                    // again.
                    case Player.STATE_READY:
                        loadingGif.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        loadingGif.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Saving here sets player to null, so a later cast launch seeks the receiver to
                // playbackPosition instead.
                savePositionAndRelease();
                playerView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                loadingGif.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player == null) {
            outState.putLong("playback_position", playbackPosition);
            outState.putInt("current_window_index", windowIndex);
            outState.putBoolean("autoplay", playWhenReady);
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            savePositionAndRelease();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            savePositionAndRelease();
        }
    }

    /**
     * Copies the position, window index and play-when-ready flag into fields, stores the position
     * for currentUrl, then releases the player. The player != null guard makes every call after
     * the first do nothing, for example an error followed by onStop, or onStop followed by
     * onDestroy.
     */
    public void savePositionAndRelease() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();

            // Save the current playback position in the database
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("position", player.getCurrentPosition());
            // The update rewrites every matching row; when nothing matches, the row is inserted
            // with its url. The first save for a URL therefore creates the row and later saves
            // overwrite it, so releasing at 93500 ms stores 93500.
            int rowsAffected = db.update("positions", values,
                    "url LIKE ?", new String[]{currentUrl});
            if (rowsAffected == 0) {
                values.put("url", currentUrl);
                db.insert("positions", null, values);
            }

            player.release();
            // Null marks the player as released, which the guard above, onSaveInstanceState and
            // CastOwner rely on.
            player = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // discoveryManager is null on televisions, where discovery was never started.
        if (discoveryManager != null) {
            discoveryManager.removeListener(discoveryListener);
            discoveryManager.stop();
        }
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            savePositionAndRelease();
        }

        if (device != null) {
            device = null;
        }
    }

    // ConnectableDeviceListener methods
    @Override
    public void onDeviceReady(ConnectableDevice connectableDevice)
    {
        // Same substring-based MIME choice as the cast gesture.
        if (mediaUrl.contains("mp4"))
            mediaInfo = new MediaInfo.Builder(mediaUrl, "video/mp4").setTitle(mediaName).setIcon(coverUrl).build();
        else if (mediaUrl.contains("mkv"))
            mediaInfo = new MediaInfo.Builder(mediaUrl, "video/x-matroska").setTitle(mediaName).setIcon(coverUrl).build();
        else if (mediaUrl.contains("avi"))
            mediaInfo = new MediaInfo.Builder(mediaUrl, "video/x-msvideo").setTitle(mediaName).setIcon(coverUrl).build();
        else if (mediaUrl.contains("3gp"))
            mediaInfo = new MediaInfo.Builder(mediaUrl, "video/3gpp").setTitle(mediaName).setIcon(coverUrl).build();
        else if (mediaUrl.contains("flv"))
            mediaInfo = new MediaInfo.Builder(mediaUrl, "video/x-flv").setTitle(mediaName).setIcon(coverUrl).build();
        else if (mediaUrl.contains("wmv"))
            mediaInfo = new MediaInfo.Builder(mediaUrl, "video/x-ms-wmv").setTitle(mediaName).setIcon(coverUrl).build();
        else if (mediaUrl.contains("mov"))
            mediaInfo = new MediaInfo.Builder(mediaUrl, "video/quicktime").setTitle(mediaName).setIcon(coverUrl).build();
        else if (mediaUrl.contains("ts"))
            mediaInfo = new MediaInfo.Builder(mediaUrl, "video/mp2ts").setTitle(mediaName).setIcon(coverUrl).build();
        else
            mediaInfo = new MediaInfo.Builder(mediaUrl, "application/octet-stream").setTitle(mediaName).setIcon(coverUrl).build();

        // Uses the device field set by the picker rather than the callback argument.
        if (device != null)
        {
            device.getMediaPlayer().playMedia(mediaInfo, false, launchListener);
        }
    }

    /**
     * Disconnection, pairing requests, connection failures and capability changes are not acted
     * on.
     */
    @Override
    public void onDeviceDisconnected(ConnectableDevice connectableDevice) {

    }

    @Override
    public void onPairingRequired(ConnectableDevice connectableDevice, DeviceService deviceService, DeviceService.PairingType pairingType) {

    }

    @Override
    public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError error) {

    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> added, List<String> removed) {

    }

    /**
     * Shared by the cast gesture and onDeviceReady, so both launch paths end in CastOwner.
     */
    public MediaPlayer.LaunchListener launchListener = new CastOwner();

    /**
     * Handles the result of a cast launch: on success it hands the position to the receiver,
     * releases local playback and shows the remote-control layout.
     */
    public class CastOwner implements MediaPlayer.LaunchListener
    {
        public final VodPlayerActivity activity = VodPlayerActivity.this;

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object)
        {

            // The cast receiver is moved to the local position before the local player is
            // released; after an error has released it, the saved position is used.
            MediaPlayer.MediaLaunchObject launchObject = (MediaPlayer.MediaLaunchObject) object;
            // The session and its media control are kept in activity fields for later commands on
            // this session.
            launchSession = launchObject.launchSession;
            mediaControl = launchObject.mediaControl;
            mediaControl.seek(player != null ? player.getCurrentPosition() : playbackPosition,null);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // The release comes after the seek, because the seek reads the live player position.
            savePositionAndRelease();
            playerView.setVisibility(View.GONE);
            castButton.setVisibility(View.GONE);

            RelativeLayout casterLayout = findViewById(R.id.cast_container);
            casterLayout.setVisibility(View.VISIBLE);

            TextView casterName = findViewById(R.id.cast_vod_name);
            ImageView casterImage = findViewById(R.id.cast_vod_image);
            TextView message = findViewById(R.id.cast_vod_message);
            ImageButton exoRewind = findViewById(R.id.exo_rew_vod);
            ImageButton exoPlay = findViewById(R.id.exo_play_vod);
            ImageButton exoPause = findViewById(R.id.exo_pause_vod);
            ImageButton exoForward = findViewById(R.id.exo_ffwd_vod);

            // Play starts hidden because the receiver is already playing; the play and pause
            // listeners get both buttons so they can switch which one is visible.
            exoPlay.setVisibility(View.GONE);
            exoPlay.setOnClickListener(new VodPlayPauseClickListener(VodPlayerActivity.this, exoPause, exoPlay));
            exoPause.setOnClickListener(new VodPauseClickListener(VodPlayerActivity.this, exoPause, exoPlay));
            exoRewind.setOnClickListener(new VodRewindClickListener(VodPlayerActivity.this));
            exoForward.setOnClickListener(new VodForwardClickListener(VodPlayerActivity.this));

            casterName.setText(mediaName);
            // When no device is set, a fixed literal message is shown instead of the device's
            // friendly name.
            message.setText(device != null ? String.format(getResources().getString(R.string.currently_casting), device.getFriendlyName()) : "You are already casting ...");


            // The cover is loaded only when coverUrl is non-empty, and the same default drawable
            // serves as placeholder and error image.
            if (!coverUrl.equals("")) {
                RequestCreator creator = OkHttpDownloader.picasso(VodPlayerActivity.this).load(coverUrl);
                creator.placeholder(R.drawable.movies_default);
                creator.error(R.drawable.movies_default);
                creator.into(casterImage, null);
            }
            // The close button gets a new click listener that receives the activity.
            closeButton.setOnClickListener(new VodFullscreenClickListener(this));
        }

        @Override
        public void onError(ServiceCommandError error) {

        }
    }

}
