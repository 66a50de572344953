/*
 * Plays a list of kids' live TV channels full screen and can hand the current channel to a cast
 * device. At start it fetches the channel list through Retrofit with the saved token and the
 * "kids" category, then builds an ExoPlayer for the first channel or the one whose 1-based number
 * came in the intent. Swipes, D-pad keys and list taps all change the shared playingIndex and
 * selectedIndex, then call playStream, which rebuilds the player each time. On devices that are
 * not in TV UI mode, Connect SDK discovery shows a cast button; picking a device leads to
 * onDeviceReady, then playMedia, then launchListener, which swaps the player for a cast screen.
 * The player is released on pause or stop, depending on the API level, and rebuilt in onResume.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.widget.TextView;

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
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;
import app.adapters.LiveChannelAdapter;
import app.adapters.SelectionCallback;
import com.teltelio.sat.samproplus.listeners.OnSwipeTouchListener;
import app.model.Channel;
import com.device.net.utils.NetworkUtils;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own list selection callback and its own device listener, so adapter
 * highlights and cast connection events both land on this instance and share its index and device
 * fields.
 */
public class KidsLiveTVActivity extends  Activity implements  SelectionCallback, ConnectableDeviceListener{

    public static final int DEFAULT_MODE = 0;
    public PlayerView playerView;
    public ExoTrackSelection.Factory trackSelectionFactory;
    public SimpleExoPlayer player;
    /**
     * Position in channels of the stream now playing; playStream reads it for the header, so
     * callers must set it before calling playStream. The shown channel number is this plus one.
     */
    public int playingIndex = 0;
    /**
     * Position highlighted in the list and used by swipes, keys and casting. It can differ from
     * playingIndex after onSelect, which moves it without starting playback.
     */
    public int selectedIndex = 0;
    /**
     * Stays null until the channel request succeeds with a body, so every gesture and key handler
     * checks it before indexing.
     */
    public List<Channel> channels;
    public ListView channelListView;
    public TextView channelNumberText, channelNameText;
    public LiveChannelAdapter channelAdapter;
    public GifImageView loadingGif;
    public SharedPreferences prefs;
    public Dialog noConnectionDialog;
    /**
     * 1-based channel number as a string, taken from the "chId" intent extra; null when the extra
     * is absent.
     */
    public String channelId;
    /**
     * Id of the last device picked for casting, read back at start so discovery can pick that
     * device up again.
     */
    public  String recentDeviceId;
    public DiscoveryManager discoveryManager;
    public ConnectableDevice connectedDevice;
    /**
     * Session returned by a successful cast launch; closeMedia needs it to end playback on the
     * device.
     */
    public LaunchSession launchSession;
    public MediaControl mediaControl;
    public DevicePicker devicePicker;
    private DiscoveryManagerListener discoveryListener;
    public Button castButton, closeButton;
    public MediaInfo mediaInfo;


    /**
     * Only moves the selection and closes the panel; playback keeps running on playingIndex until
     * a swipe, key or tap calls playStream.
     */
    @Override
    public void onSelect(View view, int position) {
        selectedIndex = position;
        LinearLayout panel = findViewById(R.id.panel);
        panel.setVisibility(View.GONE);

    }

    //Returns the redirect target (Location header) of the url without following it
    public String resolveRedirect(String url) {
        // Stays empty when the request throws, and becomes null when the response has no Location
        // header; callers pass either value straight on as a media URL.
        String resolveUrl = "";
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // With redirects off, OkHttp returns the 3xx response itself, so its Location header can
        // be read instead of being followed.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        OkHttpClient client = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            // Runs the call synchronously on the calling thread through the Firebase performance
            // wrapper, so the caller waits for the network round trip.
            okhttp3.Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            resolveUrl =  response.header("Location");
            response.close();
            return resolveUrl;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resolveUrl;
    }


    public final void playStream(String chUrl){
        // Only one local player exists at a time: the old one is released before its replacement
        // is built.
        releasePlayer();
        TextView numberText = this.channelNumberText;
        String number = String.valueOf(playingIndex+1);
        numberText.setText(number);
        // Needs channels to be loaded and playingIndex to be in range, or get() throws.
        channelNameText.setText(channels.get(playingIndex).getName());

        if (null == getApplicationContext()) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        Context mContext =getApplicationContext().getApplicationContext();
        Context context =getApplicationContext();

        // EXTENSION_RENDERER_MODE_ON lets any bundled extension renderers be used next to the core
        // ones.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // The track selector adapts between variants using the adaptive factory created just
        // above.
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, trackSelectionFactory)).build();
        playerView.setPlayer(player);

         // The URL goes into a progressive source below, so the stream is read as a single
         // container file rather than an adaptive manifest.
         Uri uri=Uri.parse(chUrl);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,"SamProKids-v2.0.11",null);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultDrmSessionManagerProvider mediaSourceFactory = new DefaultDrmSessionManagerProvider();
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        MediaItem mediaItem = MediaItem.fromUri(uri);
        // getClass() is called only to throw a NullPointerException if the item has no playback
        // properties.
        mediaItem.playbackProperties.getClass();
        Object tag = mediaItem.playbackProperties.tag;

        DrmSessionManager drmSessionManager =
                mediaSourceFactory.get(mediaItem);

        MediaSource videoSource =new ProgressiveMediaSource.Factory(dataSourceFactory,extractorsFactory).setDrmSessionManager(drmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                .setContinueLoadingCheckIntervalBytes(1024 * 1024).createMediaSource(mediaItem);

        player.setPlayWhenReady(true);
        // resetPosition and resetState are both false; since the player is brand new, there is no
        // earlier position or state to keep.
        player.prepare(videoSource, false, false);
        //Listen for player events
        player.addListener(new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                //Hide the loader once the stream is ready, show it otherwise
                if (playbackState == Player.STATE_READY) {
                    loadingGif.setVisibility(View.GONE);
                } else {
                    loadingGif.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                //Release player and play fall back stream
                releasePlayer();
                playFallbackVideo();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onMediaItemTransition(com.google.android.exoplayer2.MediaItem mediaItem, int reason) {

            }
        });
    }

    /*
    * Play fall back stream when an error occurred
    * */
    public void playFallbackVideo(){
        // The fallback player gets no event listener, so nothing else would hide the loader; it is
        // hidden here once.
        ImageView loader = findViewById(R.id.loading_gif);
        loader.setVisibility(View.GONE);
        SimpleExoPlayer player =  new SimpleExoPlayer.Builder(this).build();
        // Stored in the field so releasePlayer, the lifecycle callbacks and the next playStream
        // release this player too.
        this.player = player;
        // The clip is a raw resource packaged with the app, so it plays without a network
        // connection.
        Uri uri =   RawResourceDataSource.buildRawResourceUri(R.raw.down);
        MediaSource mp2tvideoSource=
                new  ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this,"SamProKids-v2.0.11",null),
                        new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
        player.prepare(mp2tvideoSource);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetv_kids);

       // The token may be null when none was saved; it is passed to the channel request unchanged.
       prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
       String token = prefs.getString("TOKEN", null);
       // TV mode skips all casting setup, which leaves discoveryManager and castButton null; later
       // code checks isTvMode or discoveryManager before using them.
       if(!isTvMode()) {
           // permitAll lifts StrictMode's ban on network calls from the main thread, which
           // resolveRedirect makes when it is called from the swipe-up handler.
           StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
           StrictMode.setThreadPolicy(policy);

           recentDeviceId = prefs.getString("recentDeviceId", null);

           castButton = (Button) findViewById(R.id.btn_cast);
           castButton.setOnClickListener(castClickListener);

           closeButton = (Button) findViewById(R.id.btn_close);

           // DiscoveryManager is a shared singleton; each registration below pairs a service type
           // with the discovery protocol used to find it.
           discoveryManager = DiscoveryManager.getInstance();
           discoveryManager.registerDeviceService(AirPlayService.class, ZeroconfDiscoveryProvider.class);
           discoveryManager.registerDeviceService(CastService.class, CastDiscoveryProvider.class);
           discoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
           discoveryManager.registerDeviceService(DLNAService.class, SSDPDiscoveryProvider.class);
           discoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
           discoveryListener = new DiscoveryManagerListener() {
               @Override
               public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice connectableDevice) {
                   //Reconnect to the most recently used device when it shows up again
                   if (recentDeviceId != null) {
                       // Adopts the remembered device only when nothing is connected. This stores
                       // the reference without connecting or adding a listener, so it is mainly
                       // the swipe-up cast path that uses it.
                       if (connectedDevice == null) {
                           if (connectableDevice.getId().equalsIgnoreCase(recentDeviceId)) {
                               connectedDevice = connectableDevice;
                           }
                       }
                   }
                   // Any discovered device shows the cast button, whether or not it is the
                   // remembered one.
                   castButton.setVisibility(View.VISIBLE);
               }

               @Override
               public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice connectableDevice) {
                   castButton.setVisibility(View.VISIBLE);
               }

               @Override
               public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice connectableDevice) {
                   // Removal of any device hides the button and drops connectedDevice, even if the
                   // removed device is a different one.
                   castButton.setVisibility(View.GONE);
                   connectedDevice = null;
               }

               @Override
               public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError serviceCommandError) {
                   castButton.setVisibility(View.GONE);
               }
           };
           discoveryManager.addListener(discoveryListener);
           discoveryManager.start();
       }


        //Get channel id from the intent extras
        Bundle bundle = getIntent().getExtras();
        // Without extras, channelId stays null and the first channel is played.
        if(bundle != null) {
            channelId = bundle.getString("chId");
        }

        channelListView = findViewById(R.id.live_channels_kids);
        FrameLayout root = findViewById(R.id.root);

        channelNumberText  = (TextView) findViewById(R.id.ch_num);
        channelNameText  = (TextView) findViewById(R.id.info_ch_name);
        loadingGif = findViewById(R.id.loading_gif);
        loadingGif.setVisibility(View.VISIBLE);

        Context context = getApplicationContext();
        if (NetworkUtils.isConnected(context)){
            SamInterface api = SamClient.getRetrofit().create(SamInterface.class);
            // Arguments are the saved token, a null second filter and the "kids" category.
            Call<List<Channel>> call = api.doGetLiveChannelsList(token,null,"kids");
            // Retrofit on Android runs these callbacks on the main thread after onCreate returns,
            // so playerView and the listeners set further down already exist when playStream runs.
            call.enqueue(new Callback<List<Channel>>() {
                @Override
                public void onFailure(Call<List<Channel>> call, Throwable t) {
                    // On failure channels stays null, so gestures and keys do nothing and no retry
                    // is made.
                    loadingGif.setVisibility(View.GONE);
                }
                @Override
                public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {

                    ImageView loader = findViewById(R.id.loading_gif);
                    loader.setVisibility(View.GONE);
                    // Connectivity is checked again, so a response that arrives after the
                    // connection dropped is ignored.
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        channels = response.body();
                        // A null body (for example a non-2xx response) or an empty list leaves the
                        // screen without a list or a stream.
                        if (channels == null || channels.isEmpty()) {
                            return;
                        }
                        channelListView = findViewById(R.id.live_channels_kids);

                        List<Channel> data = response.body();
                        channels = data;
                        channelAdapter = new LiveChannelAdapter(KidsLiveTVActivity.this, data);
                        channelListView.setAdapter(channelAdapter);

                        //Check for channel id passed in the intent
                        if (channelId != null && !channelId.equals("")) {
                            String chId = channelId;
                            //Get stream from the provided channel id
                            String chUrl = channels.get(Integer.parseInt(channelId) - 1).getUrl();
                            playingIndex = Integer.parseInt(chId) - 1;
                            selectedIndex = Integer.parseInt(chId) - 1;
                            // Setting the adapter's selectedPosition and notifying it highlights
                            // the intent's channel in the list.
                            channelAdapter.selectedPosition = selectedIndex;
                            channelAdapter.notifyDataSetChanged();
                            // The indexes are assigned before this call because playStream takes
                            // the header number and name from playingIndex.
                            playStream(chUrl);

                        } else {
                            //Play first channel stream (index 0)
                            playStream(channels.get(0).getUrl());
                        }
                    }
                }
            });
        }else{
            // The offline path shows a dialog with only a cancel button; the loader shown above
            // stays visible and no channel request is made.
            String alertmsg = getString(R.string.no_connection);
            noConnectionDialog = new Dialog(KidsLiveTVActivity.this);
            noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Drawable background = new ColorDrawable(Color.TRANSPARENT);
            noConnectionDialog.getWindow().setBackgroundDrawable(background);

            noConnectionDialog.setContentView(R.layout.custom_dialog);
            Button retryButton = (Button) noConnectionDialog.findViewById(R.id.btn_validate);

            Button cancelButton = (Button) noConnectionDialog.findViewById(R.id.btn_cancel);
            TextView alert_msg = (TextView) noConnectionDialog.findViewById(R.id.alert_msg);
            alert_msg.setText(alertmsg);
            retryButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noConnectionDialog.dismiss();
                }
            });
            noConnectionDialog.show();
            noConnectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
        }



        playerView =  findViewById(R.id.video_layout);
        // A plain click toggles the controller, and the cast button only appears when at least one
        // device has been discovered.
        playerView.setOnClickListener(view -> {
                 if (!playerView.isControllerVisible()) {
                     playerView.showController();
                     // The null check on discoveryManager matters because TV mode never creates
                     // it.
                     if (!isTvMode() && (discoveryManager != null && (discoveryManager.getAllDevices().size() > 0))){
                         castButton.setVisibility(View.VISIBLE);
                     }
                 }else{
                     playerView.hideController();
                     if (!isTvMode()){
                         if (castButton.getVisibility()== View.VISIBLE) {
                             castButton.setVisibility(View.GONE);
                         }
                     }
                 }
        });
        playerView.setOnTouchListener(new OnSwipeTouchListener(this) {
            // The panel is looked up once, when the listener is created, and reused by every
            // gesture.
            LinearLayout panel = findViewById(R.id.panel);

            @Override
            public void onSingleTap() {
                //Toggle the player controls and the cast button
                if (!playerView.isControllerVisible()) {
                    playerView.showController();
                    // isTvMode() short-circuits before discoveryManager is used, so the null
                    // manager in TV mode is never reached.
                    if (!isTvMode() && discoveryManager.getAllDevices().size() > 0) {
                        castButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    playerView.hideController();
                    if (!isTvMode() && castButton.getVisibility() == View.VISIBLE) {
                        castButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                // Channels switch only while the panel is hidden and the list has loaded;
                // otherwise the swipe is ignored.
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null){
                    // Wraps forward: with 5 channels, selectedIndex 4 goes to 0 and any lower
                    // index goes up by one.
                    if (selectedIndex<(channels.size() - 1)){
                        //Increment the channel no from currently selected channel
                        selectedIndex += 1;
                        channelAdapter.selectedPosition = selectedIndex;
                        channelAdapter.notifyDataSetChanged();
                        playingIndex = selectedIndex;
                        playStream(channels.get(selectedIndex).getUrl());
                        // playStream has already set the header from playingIndex; this sets it
                        // again from selectedIndex, which holds the same value here.
                        updateChannelInfo();
                    }
                    else{
                        selectedIndex = 0;
                        channelAdapter.selectedPosition = selectedIndex;
                        channelAdapter.notifyDataSetChanged();
                        playingIndex = selectedIndex;
                        playStream(channels.get(selectedIndex).getUrl());
                        updateChannelInfo();
                    }
                }
            }

            @Override
            public void onSwipeRight() {
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null){
                    // Wraps backward: with 5 channels, selectedIndex 0 is first set to 5, then
                    // decremented to 4.
                    if (selectedIndex<1){selectedIndex = (channels.size());}
                    selectedIndex -= 1;
                    channelAdapter.selectedPosition = selectedIndex;
                    channelAdapter.notifyDataSetChanged();
                    playingIndex = selectedIndex;
                    playStream(channels.get(selectedIndex).getUrl());
                    updateChannelInfo();
                }
            }

            @Override
            public void onSwipeUp() {
                //Show guide
                if (panel.getVisibility() == View.GONE){
                    Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_up);
                    panel.setVisibility(View.VISIBLE);
                    panel.startAnimation(slide_up);
                }else{
                    //Cast the selected channel to the connected device
                    if (!isTvMode()) {
                        // Without a connected device, nothing happens while the panel is open.
                        if (connectedDevice != null) {
                            panel.setVisibility(View.GONE);
                            String url = null;
                            MediaInfo.Builder mediaInfoBuilder = null;
                            // DLNA devices get the original URL labeled video/mp2t. Other devices
                            // get the URL with every ".ts" turned into ".m3u8", for example "a.ts"
                            // to "a.m3u8", then its redirect target, and no MIME type.
                            if (connectedDevice.getConnectedServiceNames().equalsIgnoreCase("dlna")) {
                                mediaInfoBuilder = new MediaInfo.Builder(channels.get(selectedIndex).getUrl(), "video/mp2t");
                            } else {
                                url = resolveRedirect(channels.get(selectedIndex).getUrl().replace(".ts", ".m3u8"));
                                mediaInfoBuilder = new MediaInfo.Builder(url, null);
                            }
                            mediaInfo = mediaInfoBuilder
                                    .setTitle(channels.get(selectedIndex).getName())
                                    .setIcon(channels.get(selectedIndex).getImage())
                                    .build();
                            MediaPlayer mediaPlayer = connectedDevice.getMediaPlayer();
                            // The result arrives in launchListener, which switches the screen to
                            // cast mode when the launch succeeds.
                            mediaPlayer.playMedia(mediaInfo, false, launchListener);
                        }
                    }
                }
            }
            @Override
            public void onSwipeDown() {
                // Swiping down only closes the panel; it never changes the channel.
                if (panel.getVisibility() == View.VISIBLE){
                    Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_down);
                    panel.setVisibility(View.GONE);
                    panel.startAnimation(slide_down);
                }

            }
        });

        // A tap plays the tapped row at once and moves both indexes to it; the adapter's
        // selectedPosition is not touched here.
        channelListView.setOnItemClickListener((adapterView, view, position, id) -> {
            playingIndex = position;
            playStream(channels.get(position).getUrl());
            selectedIndex = position;

            LinearLayout panel = findViewById(R.id.panel);
            panel.setVisibility(View.GONE);
        });
    }


    /**
     * D-pad up and down mirror left and right swipes (next and previous channel, with wraparound)
     * while the panel is hidden. While it is shown, they move focus into the list. Center toggles
     * the panel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean found = false;
        LinearLayout panel = findViewById(R.id.panel);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null){
                    if (selectedIndex<(channels.size() - 1)){
                        //Increment the channel no from currently selected channel
                        selectedIndex += 1;
                        channelAdapter.selectedPosition = selectedIndex;
                        channelAdapter.notifyDataSetChanged();
                        playingIndex = selectedIndex;
                        playStream(channels.get(selectedIndex).getUrl());
                        updateChannelInfo();
                    } else{
                        selectedIndex = 0;
                        channelAdapter.selectedPosition = selectedIndex;
                        channelAdapter.notifyDataSetChanged();
                        playingIndex = selectedIndex;
                        playStream(channels.get(selectedIndex).getUrl());
                        updateChannelInfo();
                    }
                }else{
                    // With the panel open, the keys do not change the channel; the list takes
                    // focus so its own navigation handles the key.
                    channelListView.setFocusable(true);
                    channelListView.requestFocus();
                }
                found = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null){
                    if (selectedIndex<1){selectedIndex = (channels.size());}
                    selectedIndex -= 1;
                    channelAdapter.selectedPosition = selectedIndex;
                    channelAdapter.notifyDataSetChanged();
                    playingIndex = selectedIndex;
                    playStream(channels.get(selectedIndex).getUrl());
                    updateChannelInfo();
                }else{
                    channelListView.setFocusable(true);
                    channelListView.requestFocus();
                }
                found = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                togglePanel();
                found = true;
                break;
        }
        // Handled keys return true so the system does not also act on them; all other keys, back
        // included, go to the default handling.
        if (!found) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    public final boolean isTvMode(){
        // The mask keeps only the UI-mode type bits, dropping the night-mode bits, so a TV in
        // either day or night mode still matches.
        if ((this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return false;
    }

    @Override
    public  void onResume() {
        super.onResume();
        // Immersive sticky with hidden navigation and status bars keeps the video full screen; the
        // flags are set again on each resume because the system can clear them while the activity
        // is away.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // A player released in onStop or onPause is built again for the shown channel, unless
        // casting or a playback error has hidden the local player.
        if (player == null && channels != null && !channels.isEmpty() && playerView.getVisibility() == View.VISIBLE) {
            playStream(channels.get(playingIndex).getUrl());
        }
    }

    public void togglePanel() {
        // The list is looked up again so focus calls reach the current view even if the field was
        // replaced.
        LinearLayout panel = findViewById(R.id.panel);
        channelListView = findViewById(R.id.live_channels_kids);
        if (panel.getVisibility() == View.VISIBLE){
            panel.setVisibility(View.GONE);
        }else {
            // Opening moves focus to the list and scrolls it to selectedIndex, so D-pad input
            // starts at the highlighted channel.
            panel.setVisibility(View.VISIBLE);
            panel.setFocusable(true);
            panel.requestFocus();
            channelListView.setFocusable(true);
            channelListView.requestFocus();
            channelListView.setSelection(selectedIndex);

        }
    }

    /**
     * Can be called more than once; nulling the field is what onResume checks to decide whether to
     * rebuild.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void updateChannelInfo(){
        TextView channelnum = (TextView) findViewById(R.id.ch_num);
        TextView channelName = (TextView) findViewById(R.id.info_ch_name);
        // Uses selectedIndex, while playStream uses playingIndex; callers keep the two equal
        // before calling this.
        String s = String.valueOf(selectedIndex+1);
        channelnum.setText(s);
        channelName.setText(channels.get(selectedIndex).getName());
    }

    @Override
    public void onBackPressed() {
        LinearLayout panel = findViewById(R.id.panel);
        if (panel.getVisibility() == View.VISIBLE){
            // Back first closes an open panel with GONE, the value the panel checks compare
            // against.
            panel.setVisibility(View.GONE);
        }else {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                // getBoolean returns false when the "intent" extra is absent, so the default back
                // handling runs.
                Boolean intent = bundle.getBoolean("intent");
                if(intent){
                    // Opens the main kids screen with startActivity; this activity is not finished
                    // here.
                    Intent i = new Intent(this, MainActivityKids.class);
                    startActivity(i);
                }else {
                    super.onBackPressed();
                }
            }else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared discovery singleton as well as detaching this listener, so discovery
        // ends for the whole app.
        if (discoveryManager != null) {
            discoveryManager.removeListener(discoveryListener);
            discoveryManager.stop();
        }
        // On API 24 and up the player is normally already gone after onStop; releasePlayer does
        // nothing when player is null.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
        // Ends any media still playing on the cast device so it does not outlive the activity.
        if (connectedDevice != null) {
            connectedDevice.getMediaPlayer().closeMedia(launchSession, null);
            connectedDevice = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 the player is released on pause. From API 24 on, an activity can stay
        // visible while paused in multi-window, so release waits for onStop; each API level
        // releases in exactly one of the two places.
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

    public View.OnClickListener castClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new picker is built on every click; the choice is handled by devicePickListener.
            devicePicker = new DevicePicker(KidsLiveTVActivity.this);
            AlertDialog dialog = devicePicker.getPickerDialog(KidsLiveTVActivity.this.getString(R.string.select_device), devicePickListener);
            dialog.show();
        }

    };

    public AdapterView.OnItemClickListener devicePickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            //Start casting
            connectedDevice = (ConnectableDevice) adapterView.getItemAtPosition(i);
            SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("recentDeviceId", connectedDevice.getId());
            editor.apply();

            // An already connected device is disconnected first, then connected again.
            if (connectedDevice.isConnected()) {
                connectedDevice.disconnect();
            }
            // The listener is added before connect() so that onDeviceReady, which starts the cast,
            // reaches this activity.
            connectedDevice.addListener(KidsLiveTVActivity.this);

            if (!connectedDevice.isConnected()) {
                connectedDevice.connect();
            }
        }
    };

    public MediaPlayer.LaunchListener launchListener = new MediaPlayer.LaunchListener() {
        @Override
        public void onError(ServiceCommandError error) {

        }

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            // launchSession and mediaControl are kept so the close button and onDestroy can end
            // playback on the device.
            launchSession = object.launchSession;
            mediaControl = object.mediaControl;

            View decorView = getWindow().getDecorView();
            int uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            //Stop Exo player
            releasePlayer();

            playerView.setVisibility(View.GONE);
            castButton.setVisibility(View.GONE);
            RelativeLayout castContainer = findViewById(R.id.cast_container);
            castContainer.setVisibility(View.VISIBLE);
            TextView chname = findViewById(R.id.cast_ch_name);
            TextView chnum = findViewById(R.id.cast_ch_number);
            TextView chmsg = findViewById(R.id.cast_ch_message);

            // The number comes from playingIndex but the name from selectedIndex, which can differ
            // when the swipe-up path cast a highlighted channel that was not playing.
            chnum.setText(String.valueOf(playingIndex+1));
            chname.setText(channels.get(selectedIndex).getName());
            // The device's friendly name fills the format string; without a device, the fixed
            // fallback text is shown instead.
            String msg = connectedDevice != null ? String.format(getResources().getString(R.string.currently_casting), connectedDevice.getFriendlyName()) : "You are already casting ...";
            chmsg.setText(msg);

            //Display close
            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            // Saves a true CAST flag in the shared preferences while a cast is active; the close
            // button sets it back to false.
            prefs.edit().putBoolean("CAST", true).apply();
            // Each successful launch replaces the close button's click listener; the new one
            // captures this launch's castContainer.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (connectedDevice != null) {
                        // Ends media on the device and drops the reference, so onDestroy will not
                        // try to close it again.
                        connectedDevice.getMediaPlayer().closeMedia(launchSession, null);
                        connectedDevice = null;
                    }
                    playerView.setVisibility(View.VISIBLE);
                    castButton.setVisibility(View.VISIBLE);

                    View decorView = getWindow().getDecorView();
                    int uiOptions =  View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    decorView.setSystemUiVisibility(uiOptions);

                    castContainer.setVisibility(View.GONE);
                    SharedPreferences castPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    castPrefs.edit().putBoolean("CAST", false).apply();

                    // Local playback resumes on the channel that was playing before casting, not
                    // on the one that was cast.
                    selectedIndex = playingIndex;
                    playStream(channels.get(selectedIndex).getUrl());
                    updateChannelInfo();
                }
            });
    }
    };

    @Override
    public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError serviceCommandError) {

    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> list, List<String> list1) {

    }

    /**
     * Called after connect() succeeds. It builds the media for selectedIndex the same way the
     * swipe-up path does, except that non-DLNA devices get video/mp2t here instead of no MIME
     * type. It plays through the connectedDevice field rather than the parameter.
     */
    @Override
    public void onDeviceReady(ConnectableDevice connectableDevice) {
        String url = null;
        MediaInfo.Builder mediaInfoBuilder = null;
        if (connectableDevice.getConnectedServiceNames().equalsIgnoreCase("dlna")) {
            mediaInfoBuilder = new MediaInfo.Builder(channels.get(selectedIndex).getUrl(), "video/mp2t");
        }else {
            // Every ".ts" becomes ".m3u8" before the redirect is resolved; an empty or null result
            // is passed on as the URL.
            url = resolveRedirect(channels.get(selectedIndex).getUrl().replace(".ts", ".m3u8"));
            mediaInfoBuilder = new MediaInfo.Builder(url , "video/mp2t");
        }

        mediaInfo =  mediaInfoBuilder
                .setTitle(channels.get(selectedIndex).getName())
                .setIcon(channels.get(selectedIndex).getImage())
                .build();
        MediaPlayer mediaPlayer = connectedDevice.getMediaPlayer();
        mediaPlayer.playMedia(mediaInfo, false,  launchListener);
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice connectableDevice) {

    }

    @Override
    public void onPairingRequired(ConnectableDevice connectableDevice, DeviceService deviceService, DeviceService.PairingType pairingType) {

    }

}
