/*
 * Plays live TV channels on the device and can hand the current channel to a cast receiver. On
 * start it fetches categories from the Retrofit service, asks for one category's channels, and
 * shows both lists. The channels, channelIndex, categories, selectedCategory and token fields are
 * shared by the swipe, key, resume and cast handlers. Each channel change rebuilds the ExoPlayer
 * through playChannel, which picks a media source by the URL's inferred content type and fetches
 * two EPG lines. Off television, Connect SDK discovery drives a cast button: picking a device
 * connects it, onDeviceReady sends a MediaInfo for the current channel, and a successful launch
 * replaces the local player with a cast screen.
 */
package com.teltelio.sat.samproplus;

import retrofit2.Call;

import retrofit2.Callback;

import com.device.net.utils.NetworkUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import app.common.util.CommonUtils;
import app.adapters.LiveCategoryAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.SelectionCallback;
import app.listeners.CastStopClickListener;
import app.listeners.LiveTvActionClickListener;
import app.listeners.LiveTvChannelCallback;
import app.listeners.LiveTvChannelItemClickListener;
import app.listeners.LiveTvDialogDismissClickListener;
import app.listeners.LiveTvDismissListener;
import app.listeners.LiveTvItemClickListener;
import app.listeners.LiveTvListCallback;
import com.teltelio.sat.samproplus.listeners.OnSwipeTouchListener;
import app.model.Category;
import app.model.Channel;
import app.model.Program;

import androidx.core.content.res.ResourcesCompat;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import app.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.CastDiscoveryProvider;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider;
import com.connectsdk.service.AirPlayService;
import com.connectsdk.service.CastService;
import com.connectsdk.service.DLNAService;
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
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import retrofit2.Response;

import pl.droidsonroids.gif.GifImageView;

/**
 * Receives list selections through SelectionCallback and cast device events through
 * ConnectableDeviceListener, with this activity registered as the device listener when a device is
 * picked.
 */
public class LiveTVActivity extends Activity implements SelectionCallback, ConnectableDeviceListener {

    /**
     * Null whenever no local playback exists; releasePlayer sets it back to null, and onResume and
     * CastListener test for that.
     */
    public SimpleExoPlayer player;
    /**
     * selectedCategory indexes categories for the cast description and for restoring the category
     * list's selection in togglePanel.
     */
    public int categoryIndex = 0, selectedCategory = 0;
    /**
     * Zero-based position in channels; the on-screen channel number is channelIndex + 1, so index
     * 0 shows "1".
     */
    public int channelIndex = DEFAULT_INDEX;
    /**
     * Target of the wrap when moving past the last channel.
     */
    public static final int DEFAULT_INDEX = 0;
    public TextView channelNumberView, channelNameView;
    public TextView firstProgramEpg, secondProgramEpg;
    public ImageView channelImageView;
    public List<Category> categories;
    public List<Channel> channels;
    public LiveCategoryAdapter categoryAdapter;
    public LiveChannelAdapter channelAdapter;
    public ListView categoryList, channelList;
    public TextView errorMessageView;
    public GifImageView loadingGif;
    /**
     * Replaced with a new adaptive factory on every playChannel call.
     */
    public ExoTrackSelection.Factory trackSelectionFactory;
    public DiscoveryManager discoveryManager;
    /**
     * Device that cast commands go to; set by the picker or by matching the remembered id during
     * discovery.
     */
    public ConnectableDevice connectedDevice;
    /**
     * token is read from prefs on create, sent with every API call and appended to "abr" stream
     * URLs; savedDeviceId holds the last picked device id.
     */
    public String token, savedDeviceId;
    public Button castButton, closeButton;
    public SharedPreferences prefs;
    public Dialog dialog;
    /**
     * Filled from the "catId" and "chId" intent extras; categoryId is the 1-based category to open
     * first.
     */
    public String categoryId, channelId;
    public PlayerView playerView;
    public DevicePicker devicePicker;
    private DiscoveryManagerListener discoveryListener;
    public MediaControl mediaControl;
    /**
     * launchSession and mediaControl come from the last successful cast launch.
     */
    public LaunchSession launchSession;
    public MediaInfo mediaInfo;
    public TextClock clockView;

    @SuppressLint({"InlinedApi", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetv);
        // "MyPrefs" holds TOKEN, recentDeviceId and CAST, all read or written by this activity.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // resolveRedirect makes a blocking OkHttp call from UI callbacks such as playChannel and
        // onDeviceReady. Android's default thread policy rejects network access on the main
        // thread, and permitAll lifts that check for this thread.
        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Cast setup runs only off television, so castButton, closeButton and discoveryManager
        // stay null on a TV; the handlers that touch them test isTelevision() or null first.
        if (!isTelevision()) {
            savedDeviceId = prefs.getString("recentDeviceId", null);
            castButton = findViewById(R.id.btn_cast);
            castButton.setOnClickListener(castClickListener);
            closeButton = findViewById(R.id.btn_close);

            discoveryManager = DiscoveryManager.getInstance();
            // Registers five service and provider pairs; Roku, DLNA and webOS share the SSDP
            // provider.
            discoveryManager.registerDeviceService(AirPlayService.class, ZeroconfDiscoveryProvider.class);
            discoveryManager.registerDeviceService(CastService.class, CastDiscoveryProvider.class);
            discoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
            discoveryManager.registerDeviceService(DLNAService.class, SSDPDiscoveryProvider.class);
            discoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
            discoveryListener = new DiscoveryManagerListener() {

                @Override
                public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                    // Re-selects the remembered receiver: the first discovered device whose id
                    // matches savedDeviceId, ignoring case, becomes connectedDevice. It is only
                    // assigned here, not connected, and no listener is added.
                    if (savedDeviceId != null && connectedDevice == null) {
                        if (device.getId().equalsIgnoreCase(savedDeviceId))
                            connectedDevice = device;
                    }
                    // Any added device shows the button, even one that does not match the saved
                    // id.
                    castButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                    // Any removal hides the button and clears connectedDevice, even when the
                    // removed device is a different one and others remain.
                    castButton.setVisibility(View.GONE);
                    connectedDevice = null;
                }

                @Override
                public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                    castButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
                    castButton.setVisibility(View.GONE);
                }
            };
            discoveryManager.addListener(discoveryListener);

            // Discovery starts only after the listener is attached.
            discoveryManager.start();
        }

        // May be null when no token was stored; it is still passed to the service and appended to
        // URLs.
        token = prefs.getString("TOKEN", null);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            categoryId = extra.getString("catId");
            channelId = extra.getString("chId");
        }

        categoryList = findViewById(R.id.live_cats);
        channelList = findViewById(R.id.live_channels);
        FrameLayout root = findViewById(R.id.root);

        channelNumberView = findViewById(R.id.ch_num);
        channelNameView = findViewById(R.id.info_ch_name);
        channelImageView = findViewById(R.id.info_ch_img);
        clockView = findViewById(R.id.clock);
        // The clock uses the bundled Nexa Heavy font, loaded through ResourcesCompat.
        Typeface tf = ResourcesCompat.getFont(this, R.font.nexaheavy);
        clockView.setTypeface(tf);
        loadingGif = findViewById(R.id.loading_gif);
        errorMessageView = findViewById(R.id.error_message);
        // The error text is set once here; the player listeners only switch its visibility.
        errorMessageView.setText(R.string.channel_down);
        firstProgramEpg = findViewById(R.id.first_program_epg);
        secondProgramEpg = findViewById(R.id.second_program_epg);

        // Without a connection no category request is made, and a one-button dialog reports the
        // lost connection instead.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            Call<List<Category>> call = SamClient.getRetrofit().create(SamInterface.class).doGetLiveCategoryList(token, null);
            call.enqueue(new Callback<List<Category>>() {
                @Override
                public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                    // The spinner is hidden on every response, including an empty or failed body.
                    loadingGif.setVisibility(View.GONE);
                    // Connectivity is checked again, so a response that arrives after the link
                    // dropped is ignored and the lists stay empty.
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        // Retrofit returns a null body for a non-successful HTTP status; that case
                        // and an empty list both return before any adapter is set.
                        categories = response.body();
                        if (categories == null || categories.isEmpty()) {
                            return;
                        }
                        // A categoryId that is not the number of a category (empty, non-numeric,
                        // 0 or above the count) is treated the same as a missing one, and the first
                        // category is loaded.
                        if (categoryId != null && categoryId.matches("[0-9]{1,9}") && Integer.parseInt(categoryId) >= 1 && Integer.parseInt(categoryId) <= categories.size()) {
                            // The local token shadows the field and is read from prefs again for
                            // the channel request.
                            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                            String token = prefs.getString("TOKEN", null);
                            // categoryId is 1-based. For example, "3" loads the channels of
                            // response.body().get(2).
                            Call<List<Channel>> chCall = SamClient.getRetrofit().create(SamInterface.class).doGetLiveChannelsList(token, response.body().get(Integer.parseInt(categoryId) - 1).getId(), null);
                            // A valid preselected category uses LiveTvChannelCallback, while the
                            // default branch below uses LiveTvListCallback; both receive this
                            // activity.
                            chCall.enqueue(new LiveTvChannelCallback(LiveTVActivity.this));
                        } else {
                            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                            String token = prefs.getString("TOKEN", null);
                            // With no preselected category, the first category's channels are
                            // requested; an empty list has returned above.
                            Call<List<Channel>> chCall = SamClient.getRetrofit().create(SamInterface.class).doGetLiveChannelsList(token, response.body().get(0).getId(), null);
                            chCall.enqueue(new LiveTvListCallback(LiveTVActivity.this));
                        }
                        // Retrofit on Android delivers callbacks on the main thread, so the
                        // category adapter is set here before the channel response can arrive.
                        categoryList = findViewById(R.id.live_cats);
                        categoryAdapter = new LiveCategoryAdapter(LiveTVActivity.this, response.body());
                        categoryList.setAdapter(categoryAdapter);
                    }
                }

                @Override
                public void onFailure(Call<List<Category>> call, Throwable t) {
                    // A failed category request only hides the spinner; no message is shown and
                    // the lists stay empty.
                    loadingGif.setVisibility(View.GONE);
                }
            });
        } else {
            // The offline dialog hides its validate button, so cancel is the only way out.
            String msg = getString(R.string.no_connection);
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            CommonUtils.setWindowBackgroundColor(Color.TRANSPARENT, dialog.getWindow());
            dialog.setContentView(R.layout.custom_dialog);
            Button btnValidate = dialog.findViewById(R.id.btn_validate);
            Button btnCancel = dialog.findViewById(R.id.btn_cancel);
            TextView dialogText = dialog.findViewById(R.id.alert_msg);
            dialogText.setText(msg);
            btnValidate.setVisibility(View.GONE);
            // Cancel and dismiss are handled by the LiveTvDialogDismissClickListener and
            // LiveTvDismissListener classes, which receive this activity.
            btnCancel.setOnClickListener(new LiveTvDialogDismissClickListener(this));
            dialog.show();
            dialog.setOnDismissListener(new LiveTvDismissListener(this));
        }

        // playerView both takes clicks and carries the gesture listener that handles taps and
        // swipes.
        playerView = findViewById(R.id.video_layout);
        playerView.setOnClickListener(new LiveTvActionClickListener(this));
        playerView.setOnTouchListener(new OnSwipeTouchListener(LiveTVActivity.this) {

            // The panel is looked up once, when the gesture listener is built after
            // setContentView.
            final LinearLayout panel = findViewById(R.id.panel);

            @Override
            public void onSingleTap() {
                // A tap toggles the player controls; the cast button follows them, showing only
                // when discovery knows at least one device.
                if (playerView.isControllerVisible() == false) {
                    playerView.showController();
                    if (!isTelevision() && discoveryManager.getAllDevices().size() > 0) {
                        castButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    playerView.hideController();
                    if (!isTelevision() && castButton.getVisibility() == View.VISIBLE) {
                        castButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                // Swipes change channel only when the panel is hidden and a channel list exists;
                // otherwise they are ignored.
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null) {
                    // Moves to the next channel and wraps. With 5 channels, index 2 becomes 3 and
                    // index 4 becomes DEFAULT_INDEX (0).
                    channelIndex = channelIndex < channels.size() - 1 ? channelIndex + 1 : DEFAULT_INDEX;
                    channelAdapter.selectedPosition = channelIndex;
                    channelAdapter.notifyDataSetChanged();
                    // playChannel releases the old player, builds a new one and fetches EPG for
                    // the new index, so channelIndex must be set first.
                    playChannel(channels.get(channelIndex).getUrl(), channels.get(channelIndex).getLicenceUrl(), channels.get(channelIndex).getUserAgent());
                    updateChannelInfo();
                }
            }

            @Override
            public void onSwipeRight() {
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null) {
                    // Moves to the previous channel and wraps. With 5 channels, index 0 becomes 4.
                    channelIndex = channelIndex > 0 ? channelIndex - 1 : channels.size() - 1;
                    channelAdapter.selectedPosition = channelIndex;
                    channelAdapter.notifyDataSetChanged();
                    playChannel(channels.get(channelIndex).getUrl(), channels.get(channelIndex).getLicenceUrl(), channels.get(channelIndex).getUserAgent());
                    updateChannelInfo();
                }
            }

            @Override
            public void onSwipeUp() {
                // When the panel is hidden, a swipe up shows it with a slide animation. When it is
                // already visible and a device is set, the swipe up instead hides it and sends the
                // current channel to the device.
                if (panel.getVisibility() == View.GONE) {
                    Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                    panel.setVisibility(View.VISIBLE);
                    panel.startAnimation(slide_up);
                } else {
                    if (!isTelevision() && connectedDevice != null) {
                        panel.setVisibility(View.GONE);
                        // DLNA receivers get the raw URL typed as "video/mp2t"; other receivers
                        // get a URL chosen from the stream's form, with no MIME type.
                        if (connectedDevice.getConnectedServiceNames().equalsIgnoreCase("dlna")) {
                            mediaInfo = new MediaInfo.Builder(channels.get(channelIndex).getUrl(), "video/mp2t")
                                    .setTitle(channels.get(channelIndex).getName())
                                    .setDescription(categories.get(selectedCategory).getName())
                                    .setIcon(channels.get(channelIndex).getImage())
                                    .build();
                        } else {
                            // For "abr" URLs the token is appended and the redirect target is
                            // sent. It is the Location header, an empty string on IOException, or
                            // null when the header is absent.
                            if (channels.get(channelIndex).getUrl().contains("abr")) {
                                mediaInfo = new MediaInfo.Builder(resolveRedirect(channels.get(channelIndex).getUrl() + token), null)
                                        .setTitle(channels.get(channelIndex).getName())
                                        .setDescription(categories.get(selectedCategory).getName())
                                        .setIcon(channels.get(channelIndex).getImage())
                                        .build();
                            } else if (channels.get(channelIndex).getUrl().contains("mpd") || channels.get(channelIndex).getUrl().toLowerCase().contains("manifest")) {
                                mediaInfo = new MediaInfo.Builder(channels.get(channelIndex).getUrl(), null)
                                        .setTitle(channels.get(channelIndex).getName())
                                        .setDescription(categories.get(selectedCategory).getName())
                                        .setIcon(channels.get(channelIndex).getImage())
                                        .build();
                            } else {
                                mediaInfo = new MediaInfo.Builder(resolveRedirect(channels.get(channelIndex).getUrl().replace(".ts", ".m3u8")), null)
                                        .setTitle(channels.get(channelIndex).getName())
                                        .setDescription(categories.get(selectedCategory).getName())
                                        .setIcon(channels.get(channelIndex).getImage())
                                        .build();
                            }
                        }
                        // Launches with loop disabled; launchListener receives the session and
                        // media control.
                        connectedDevice.getMediaPlayer().playMedia(mediaInfo, false, launchListener);
                    }
                }
            }

            @Override
            public void onSwipeDown() {
                // A swipe down only hides a visible panel, with the slide-down animation.
                if (panel.getVisibility() == View.VISIBLE) {
                    Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                    panel.setVisibility(View.GONE);
                    panel.startAnimation(slide_down);
                }
            }
        });

        // Both lists hand clicks to listener classes that receive this activity; the category list
        // uses LiveTvChannelItemClickListener and the channel list uses LiveTvItemClickListener.
        categoryList.setOnItemClickListener(new LiveTvChannelItemClickListener(this));
        channelList.setOnItemClickListener(new LiveTvItemClickListener(this));
    }

    /**
     * Shows the given channels in the channel list.
     *
     * @param activity this activity
     * @param response Channels list
     */
    public static void setChannelList(LiveTVActivity activity, List<Channel> response) {
        // Each call builds a new adapter for the given list. It does not set activity.channels,
        // which the navigation handlers check on their own.
        activity.channelList = activity.findViewById(R.id.live_channels);
        activity.channelAdapter = new LiveChannelAdapter(activity, response);
        activity.channelList.setAdapter(activity.channelAdapter);
    }

    @Override
    public void onSelect(View v, int position) {
        channelIndex = position;
        LinearLayout panel = findViewById(R.id.panel);
        panel.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The panel is looked up on each key press; its visibility decides whether the arrow keys
        // zap channels or move focus.
        LinearLayout panel = findViewById(R.id.panel);

        switch (keyCode) {
            // D-pad up moves to the next channel with the same wrap as a left swipe. While the
            // panel is shown or no channels are loaded, it moves focus to the channel list
            // instead.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null) {
                    channelIndex = channelIndex < channels.size() - 1 ? channelIndex + 1 : DEFAULT_INDEX;
                    channelAdapter.selectedPosition = channelIndex;
                    channelAdapter.notifyDataSetChanged();
                    playChannel(channels.get(channelIndex).getUrl(), channels.get(channelIndex).getLicenceUrl(), channels.get(channelIndex).getUserAgent());
                    updateChannelInfo();
                } else {
                    channelList.setFocusable(true);
                    channelList.requestFocus();
                }
                // Returning true consumes the key, so the default handling never sees up, down or
                // center.
                return true;
            // D-pad down moves to the previous channel and wraps from 0 to the last index.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null) {
                    channelIndex = channelIndex > 0 ? channelIndex - 1 : channels.size() - 1;
                    channelAdapter.selectedPosition = channelIndex;
                    channelAdapter.notifyDataSetChanged();
                    playChannel(channels.get(channelIndex).getUrl(), channels.get(channelIndex).getLicenceUrl(), channels.get(channelIndex).getUserAgent());
                    updateChannelInfo();
                } else {
                    channelList.setFocusable(true);
                    channelList.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Center opens or closes the channel panel.
                togglePanel();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive sticky full-screen flags are applied again on every resume.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A player released in onStop or onPause is built again for the shown channel, unless
        // casting or a playback error has hidden the local player.
        if (player == null && channels != null && !channels.isEmpty() && playerView.getVisibility() == View.VISIBLE) {
            playChannel(channels.get(channelIndex).getUrl(), channels.get(channelIndex).getLicenceUrl(), channels.get(channelIndex).getUserAgent());
        }
    }

    public final boolean isTelevision() {
        // uiMode is masked with UI_MODE_TYPE_MASK so only the device type is compared. The check
        // is repeated on every call, including taps and swipes.
        int uiMode = getApplicationContext().getResources().getConfiguration().uiMode;
        return ((uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    public void updateChannelInfo() {
        // Looks the views up again into locals that shadow the fields, then shows the 1-based
        // channel number and the name.
        TextView channelNumberView = findViewById(R.id.ch_num);
        TextView channelNameView = findViewById(R.id.info_ch_name);
        ImageView channelImageView = findViewById(R.id.info_ch_img);
        channelNumberView.setText(String.valueOf(channelIndex + 1));
        channelNameView.setText(channels.get(channelIndex).getName());
        // An empty image string keeps the current picture; a null image string would throw here.
        if (!channels.get(channelIndex).getImage().equals("")) {
            Picasso picasso = OkHttpDownloader.picasso(this);
            CommonUtils.buildRequest(channels.get(channelIndex), picasso, R.drawable.live_default, R.drawable.live_default).into(channelImageView, null);
        }
    }

    public void togglePanel() {
        LinearLayout panel = findViewById(R.id.panel);
        channelList = findViewById(R.id.live_channels);
        // Showing the panel moves focus into the channel list and scrolls both lists to the
        // current channel and category.
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
        } else {
            panel.setVisibility(View.VISIBLE);
            panel.setFocusable(true);
            panel.requestFocus();
            channelList.setFocusable(true);
            channelList.requestFocus();
            channelList.setSelection(channelIndex);
            categoryList.setSelection(selectedCategory);
        }
    }

    /**
     * Tears down any previous player first, so only one player exists, then shows the channel's
     * number, name and logo.
     */
    public final void playChannel(String stringUri, String licenceUrl, String userAgent) {
        releasePlayer();
        channelNumberView.setText(String.valueOf(channelIndex + 1));
        channelNameView.setText(channels.get(channelIndex).getName());

        if (!channels.get(channelIndex).getImage().equals("")) {
            Picasso picasso = OkHttpDownloader.picasso(this);
            CommonUtils.buildRequest(channels.get(channelIndex), picasso, R.drawable.live_default, R.drawable.live_default).into(channelImageView, null);
        }

        // Extension renderers are preferred over the platform decoders when both can play a
        // format.
        @DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, extensionRendererMode);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // Creating a new track selector
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The track selector uses default parameters that need no Context, with adaptive selection
        // between tracks.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, trackSelectionFactory);

        // Each call builds a new player with a new bandwidth meter, so no bandwidth estimate
        // carries over between channels.
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);
        String extractedUrl;

        // "abr" URLs are resolved through a blocking redirect lookup with the token appended.
        // Other URLs are played as given.
        if (stringUri.contains("abr")) {
            extractedUrl = resolveRedirect(stringUri + token);
            MediaSource mediaSource = buildMediaSource(Uri.parse(extractedUrl), licenceUrl, userAgent);
            // Playback starts as soon as preparation allows. prepare is called with resetPosition
            // and resetState both false.
            player.setPlayWhenReady(true);
            player.prepare(mediaSource, false, false);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // On a playback error the player is released and the error text replaces the
                    // spinner. player is then null, so onResume builds it again if playerView is
                    // still visible.
                    releasePlayer();
                    errorMessageView.setVisibility(View.VISIBLE);
                    loadingGif.setVisibility(View.GONE);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    // Any state other than READY, such as buffering or idle, shows the spinner;
                    // READY hides both the spinner and the error.
                    if (state == Player.STATE_READY) {
                        loadingGif.setVisibility(View.GONE);
                        errorMessageView.setVisibility(View.GONE);
                    } else {
                        loadingGif.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            extractedUrl = stringUri;
            MediaSource mediaSource = buildMediaSource(Uri.parse(extractedUrl), licenceUrl, userAgent);
            player.setPlayWhenReady(true);
            player.prepare(mediaSource, false, false);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    releasePlayer();
                    errorMessageView.setVisibility(View.VISIBLE);
                    loadingGif.setVisibility(View.GONE);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY) {
                        loadingGif.setVisibility(View.GONE);
                        errorMessageView.setVisibility(View.GONE);
                    } else {
                        loadingGif.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // EPG is requested only while connected, using the id of the channel at channelIndex.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            Call<List<Program>> epgCall = SamClient.getRetrofit().create(SamInterface.class).doGetEpg(token, channels.get(channelIndex).getId());
            epgCall.enqueue(new Callback<List<Program>>() {
                @Override
                public void onResponse(Call<List<Program>> call, Response<List<Program>> response) {
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        if (response.body() != null && response.body().size() > 0) {
                            // Times are shown as "h:mm a" in the device's time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                            sdf.setTimeZone(TimeZone.getDefault());
                            // Timestamps are seconds multiplied by 1000L to get milliseconds.
                            // Titles arrive Base64-encoded and are decoded with the platform
                            // charset. The line reads like "9:00 PM - 10:00 PM: News".
                            String pr1 = String.format("%s - %s: %s", sdf.format(new Date(response.body().get(0).getStartTimestamp() * 1000L)), sdf.format(new Date(response.body().get(0).getStopTimestamp() * 1000L)), new String(Base64.decode(response.body().get(0).getTitle(), Base64.DEFAULT)));
                            firstProgramEpg.setText(pr1);
                            // With only one program, the second line shows the no-program text.
                            if (response.body().size() > 1) {
                                String pr2 = String.format("%s - %s: %s", sdf.format(new Date(response.body().get(1).getStartTimestamp() * 1000L)), sdf.format(new Date(response.body().get(1).getStopTimestamp() * 1000L)), new String(Base64.decode(response.body().get(1).getTitle(), Base64.DEFAULT)));
                                secondProgramEpg.setText(pr2);
                            } else {
                                secondProgramEpg.setText(R.string.no_program);
                            }
                        } else {
                            firstProgramEpg.setText(R.string.no_program);
                            secondProgramEpg.setText(R.string.no_program);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Program>> call, Throwable t) {
                }
            });
        }
    }

    public final MediaSource buildMediaSource(Uri stringUri, String licenceUrl, String userAgent) {
        // The content type is inferred from the URI, mainly its extension, such as .mpd, .m3u8 or
        // .ism.
        @C.ContentType int type = Util.inferContentType(stringUri);
        // One HTTP factory with the channel's user agent serves manifests, media and licence
        // requests. It uses an 8000 ms connect and read timeout and follows cross-protocol
        // redirects.
        DefaultHttpDataSourceFactory manifestDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
        UUID drmSchemeUuid = C.CLEARKEY_UUID;
        // forceDefaultLicenseUrl is false, so a licence URL inside the content takes precedence
        // and licenceUrl is the fallback.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenceUrl, false, manifestDataSourceFactory);
        // ClearKey sessions are multi-session, used for clear content too, and do not play clear
        // samples without keys. Sessions are kept alive for 300000 ms, which is 5 minutes.
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(drmSchemeUuid, FrameworkMediaDrm.DEFAULT_PROVIDER).setKeyRequestParameters(new HashMap<>()).setMultiSession(true).setUseDrmSessionsForClearContent().setPlayClearSamplesWithoutKeys(false).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).setSessionKeepaliveMs(300000L).build(drmCallback);
        MediaSource mediaSource;
        switch (type) {
            // Only the DASH source gets the ClearKey session manager built above.
            case C.TYPE_DASH:
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(manifestDataSourceFactory);
                dashFactory.setDrmSessionManager(drmSessionManager);
                mediaSource = dashFactory.createMediaSource(MediaItem.fromUri(stringUri));
                break;
            // Smooth Streaming and HLS sources use the factory's default DRM handling.
            case C.TYPE_SS:
                SsMediaSource.Factory ssFactory = new SsMediaSource.Factory(manifestDataSourceFactory);
                mediaSource = ssFactory.createMediaSource(MediaItem.fromUri(stringUri));
                break;
            case C.TYPE_HLS:
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(manifestDataSourceFactory);
                // Chunkless preparation lets HLS prepare from the playlist alone when it declares
                // enough format information.
                hlsFactory.setAllowChunklessPreparation(true);
                mediaSource = hlsFactory.createMediaSource(MediaItem.fromUri(stringUri));
                break;
            case C.TYPE_OTHER:
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                DefaultDrmSessionManagerProvider drmProvider = new DefaultDrmSessionManagerProvider();
                DefaultLoadErrorHandlingPolicy drmErrorPolicy = new DefaultLoadErrorHandlingPolicy();
                MediaItem mediaItem = MediaItem.fromUri(stringUri);
                // Progressive streams get a session manager from a default provider for this item,
                // and loading continuity is checked every 1048576 bytes (1 MiB).
                mediaSource = new ProgressiveMediaSource.Factory(manifestDataSourceFactory, extractorsFactory).setDrmSessionManager(drmProvider.get(mediaItem)).setLoadErrorHandlingPolicy(drmErrorPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(mediaItem);
                break;
            default:
                // Any content type not handled above throws, which stops playChannel before it
                // starts the EPG request.
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

    // Requests the link without following redirects and returns its Location header.
    public String resolveRedirect(String link) {
        // Redirects are turned off so the 3xx response itself is read instead of being followed.
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.followRedirects(false);
        clientBuilder.followSslRedirects(false);
        OkHttpClient client = clientBuilder.build();
        Request.Builder b = new Request.Builder();
        b.url(link);
        Request request = b.build();
        // Returns an empty string when the request throws IOException, and null when the response
        // has no Location header.
        String redirect = "";
        try {
            // The call runs synchronously through Firebase Performance's OkHttp wrapper, blocking
            // the calling thread until the response arrives.
            okhttp3.Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            redirect = response.header("Location", null);
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return redirect;
    }

    public void releasePlayer() {
        // Calling this again is harmless; nulling player lets onResume and CastListener tell that
        // no local player exists.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release happens in exactly one of onPause or onStop, decided by comparing Util.SDK_INT with 24.
        // The onDestroy check uses the same condition.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // discoveryManager is null on television, where discovery never started.
        if (discoveryManager != null) {
            discoveryManager.removeListener(discoveryListener);
            discoveryManager.stop();
        }
        // On API 24 and above, onStop has normally released the player already, so this call does
        // nothing then.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
        // The device reference is dropped without disconnecting it.
        if (connectedDevice != null) {
            connectedDevice = null;
        }
    }

    @Override
    public void onBackPressed() {
        LinearLayout panel = findViewById(R.id.panel);
        if (panel.getVisibility() == View.VISIBLE) {
            // Back first hides the panel with GONE, the value the swipe and key handlers compare
            // against. Only a second press leaves the screen.
            panel.setVisibility(View.GONE);
        } else {
            // When extras are present, back starts MainActivity only if the "intent" flag is true,
            // without finishing this screen. If the flag is false, back does nothing at all.
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                if (extra.getBoolean("intent")) {
                    Intent backIntent = new Intent(this, MainActivity.class);
                    startActivity(backIntent);
                }
            } else {
                // Only without extras does back get the default behaviour.
                super.onBackPressed();
            }
        }
    }

    public final View.OnClickListener castClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new picker is built on every click; the chosen device goes to
            // deviceSelectListener.
            devicePicker = new DevicePicker(LiveTVActivity.this);
            Dialog dialog = devicePicker.getPickerDialog(getString(R.string.select_device), deviceSelectListener);
            dialog.show();
        }
    };

    public final AdapterView.OnItemClickListener deviceSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The picked device's id is saved as recentDeviceId, so a later discovery can
            // re-select it.
            connectedDevice = (ConnectableDevice) parent.getItemAtPosition(position);

            SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
            editor.putString("recentDeviceId", connectedDevice.getId());
            editor.apply();

            // A device that is already connected is disconnected and connected again, so this
            // activity, now a listener, gets a fresh onDeviceReady.
            if (connectedDevice.isConnected()) {
                connectedDevice.disconnect();
            }
            connectedDevice.addListener(LiveTVActivity.this);
            if (!connectedDevice.isConnected()) {
                connectedDevice.connect();
            }
        }
    };

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        // Builds the same MediaInfo as a swipe up: raw MPEG-TS for DLNA, otherwise an abr
        // redirect, a DASH or manifest URL, or a .ts-to-.m3u8 redirect. channels and categories
        // must already be loaded.
        if (device.getConnectedServiceNames().equalsIgnoreCase("dlna")) {
            mediaInfo = new MediaInfo.Builder(channels.get(channelIndex).getUrl(), "video/mp2t")
                    .setTitle(channels.get(channelIndex).getName())
                    .setDescription(categories.get(selectedCategory).getName())
                    .setIcon(channels.get(channelIndex).getImage())
                    .build();
        } else {
            if (channels.get(channelIndex).getUrl().contains("abr")) {
                mediaInfo = new MediaInfo.Builder(resolveRedirect(channels.get(channelIndex).getUrl() + token), null)
                        .setTitle(channels.get(channelIndex).getName())
                        .setDescription(categories.get(selectedCategory).getName())
                        .setIcon(channels.get(channelIndex).getImage())
                        .build();
            } else if (channels.get(channelIndex).getUrl().contains("mpd") || channels.get(channelIndex).getUrl().toLowerCase().contains("manifest")) {
                mediaInfo = new MediaInfo.Builder(channels.get(channelIndex).getUrl(), null)
                        .setTitle(channels.get(channelIndex).getName())
                        .setDescription(categories.get(selectedCategory).getName())
                        .setIcon(channels.get(channelIndex).getImage())
                        .build();
            } else {
                mediaInfo = new MediaInfo.Builder(resolveRedirect(channels.get(channelIndex).getUrl().replace(".ts", ".m3u8")), null)
                        .setTitle(channels.get(channelIndex).getName())
                        .setDescription(categories.get(selectedCategory).getName())
                        .setIcon(channels.get(channelIndex).getImage())
                        .build();
            }
        }
        // The launch is skipped if connectedDevice was cleared after the device became ready.
        if (connectedDevice != null) {
            connectedDevice.getMediaPlayer().playMedia(mediaInfo, false, launchListener);
        }
    }

    /**
     * One shared listener instance receives every cast launch result.
     */
    public final MediaPlayer.LaunchListener launchListener = new CastListener();

    public class CastListener implements MediaPlayer.LaunchListener {
        /**
         * Holds the enclosing activity so it can be passed on to CastStopClickListener.
         */
        public final LiveTVActivity outer = LiveTVActivity.this;

        @Override
        public void onError(ServiceCommandError error) {

        }

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            launchSession = object.launchSession;
            mediaControl = object.mediaControl;
            // The receiver seeks to the local position before releasing the local player.
            // releasePlayer nulls player, so this order is required. It is skipped when a
            // playback error has already released the player.
            if (player != null) {
                mediaControl.seek(player.getCurrentPosition(), null);
            }
            // The navigation bar is hidden while the cast screen is shown.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            releasePlayer();
            // Hiding playerView also stops onResume from rebuilding a local player while casting.
            playerView.setVisibility(View.GONE);
            castButton.setVisibility(View.GONE);

            // The cast screen shows the channel's name, its logo when an image string is set, and
            // a message naming the receiver.
            RelativeLayout castContainer = findViewById(R.id.cast_container);
            castContainer.setVisibility(View.VISIBLE);
            TextView castChannelName = findViewById(R.id.cast_ch_name);
            ImageView castChannelImage = findViewById(R.id.cast_ch_image);
            TextView castText = findViewById(R.id.cast_ch_message);
            castChannelName.setText(channels.get(channelIndex).getName());
            if (connectedDevice != null) {
                // The currently_casting string is formatted with the receiver's friendly name.
                String castingMsg = String.format(getResources().getString(R.string.currently_casting), connectedDevice.getFriendlyName());
                castText.setText(castingMsg);
            } else {
                castText.setText("You are already casting ...");
            }

            if (!channels.get(channelIndex).getImage().equals("")) {
                Picasso picasso = OkHttpDownloader.picasso(LiveTVActivity.this);
                CommonUtils.buildRequest(channels.get(channelIndex), picasso, R.drawable.live_default, R.drawable.live_default).into(castChannelImage, null);
            }

            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            // CAST is stored as true once a cast launch succeeds.
            CommonUtils.putBooleanPreference(prefs, "CAST", true);
            // The close button's stop listener receives this CastListener.
            closeButton.setOnClickListener(new CastStopClickListener(this));
        }
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        // This clears the listener on the device passed in, and forgets connectedDevice only
        // when it is that same device.
        device.removeListener(this);
        if (connectedDevice == device) {
            connectedDevice = null;
        }
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
    }

    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
    }
}
