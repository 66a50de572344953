/*
 * Plays live TV channels full screen with ExoPlayer and can hand the selected channel to a nearby
 * TV or receiver through Connect SDK. onCreate reads the token from the "MyPrefs" store, fetches
 * the category list through Retrofit, and then requests one category's channels, passing this
 * activity to the channel callbacks. Swipes, D-pad keys and list clicks move selectedChannelIndex
 * and then call playChannel and updateChannelInfo, so the channels and categories lists and the
 * two selection indexes are the state these handlers share. On devices that are not televisions,
 * discovery shows the cast button, and picking a device connects it. onDeviceReady then builds a
 * MediaInfo and launchListener replaces the local player with a casting screen. The player is
 * released in onPause or onStop depending on the API level, and rebuilt in onResume.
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
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import app.picasso.OkHttpDownloader;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;
import com.squareup.picasso.Picasso;

import app.client.ui.core.DefaultChannelsCallback;
import app.client.ui.core.RequestedChannelsCallback;
import app.adapters.LiveCategoryAdapter;
import app.adapters.LiveChannelAdapter;
import app.adapters.SelectionCallback;
import com.teltelio.sat.samproplus.listeners.OnSwipeTouchListener;
import app.model.Category;
import com.device.net.utils.NetworkUtils;
import app.model.Channel;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SelectionCallback supplies onSelect. ConnectableDeviceListener lets this activity receive
 * connection events from the device chosen in the picker, because devicePickerItemListener
 * registers this activity on that device before connecting.
 */
public class LiveTVWActivity extends Activity implements SelectionCallback, ConnectableDeviceListener {

    /**
     * Shows whichever player is current, a channel player or the bundled fallback clip. It is
     * hidden while casting, which onResume checks before rebuilding a player.
     */
    public PlayerView playerView;
    /**
     * Holds the only live player instance. playChannel and playDefaultVideo assign it, and
     * releasePlayer releases it and sets it to null, so null means nothing is playing locally.
     */
    public SimpleExoPlayer player;
    public TextView chNumView;
    public TextView infoChannelName;
    public ImageView infoChannelImage ;
    public ListView categoryList;
    public ListView channelList;
    // List
    public List<Channel> channels;
    public List<Category> categories;
    /**
     * Starts at zero and is read only by playChannel, which uses it as an index into channels when
     * filling the info views.
     */
    public int currentChannelNumber=0;
    /**
     * Replaced each time showChannels runs. Handlers write selectedPosition before
     * notifyDataSetChanged so that the adapter redraws using the new position.
     */
    public LiveChannelAdapter channelAdapter;
    public LiveCategoryAdapter categoryAdapter;
    /**
     * Made visible while the category request runs and whenever the player is idle, buffering or
     * ended. It is hidden when the player is ready, when the request finishes, or when the
     * fallback clip starts.
     */
    public GifImageView loadingGif;

    /**
     * The "MyPrefs" store. This class reads TOKEN from it and writes recentDeviceId and the CAST
     * flag to it.
     */
    public SharedPreferences prefs;
    /**
     * Read once in onCreate, and null when TOKEN was never stored. It is sent with every list
     * request and appended to "abr" channel URLs before their redirect is resolved.
     */
    public String token;
    /**
     * Taken from the intent extras and treated as a one-based category position. For example, "2"
     * selects categories.get(1) when the first channel request is made.
     */
    public String catId;
    public String chId;

    /**
     * Index into categories. Category clicks set it, and cast metadata reads it for the
     * description.
     */
    public int selectedCategoryIndex=0;
    /**
     * Index into channels for the channel on screen. Previous and next moves wrap around, so it
     * stays between zero and channels.size() - 1.
     */
    public int selectedChannelIndex=0;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Rebuilt on every playChannel call and handed to that call's DefaultTrackSelector.
     */
    public ExoTrackSelection.Factory trackSelectionFactory;

    // Cast

    public DiscoveryManager discoveryManager;
    /**
     * In this class it holds the no-connection dialog built in onCreate, not a cast dialog.
     */
    public Dialog castDialog;
    /**
     * Device id saved by devicePickerItemListener and read in onCreate. onDeviceAdded uses it to
     * restore connectedDevice when a matching device reappears.
     */
    public String recentDeviceId;
    public Button castButton, closeButton;
    /**
     * Set by the picker or by a discovery match. It is cleared on device removal, on a failed
     * connection of the same device, and in onDestroy. Swipe-up casting and onDeviceReady cast
     * only when it is set.
     */
    public ConnectableDevice connectedDevice;
    public DevicePicker devicePicker;
    private DiscoveryManagerListener discoveryListener;
    public MediaInfo mediaInfo;

    /**
     * Kept from a successful launch so that onDestroy can pass it to closeMedia and stop the
     * remote playback.
     */
    public LaunchSession launchSession;
    public MediaControl mediaControl;

    /**
     * A new DevicePicker is built on each click, so the dialog lists the devices discovery knows
     * at that moment.
     */
    public View.OnClickListener castClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            devicePicker = new DevicePicker(LiveTVWActivity.this);

            // The picker reports the chosen row to devicePickerItemListener, which does the
            // connecting.
            AlertDialog pickerDialog = devicePicker.getPickerDialog(getString(R.string.select_device), devicePickerItemListener);
            pickerDialog.show();
        }
    };

    /**
     * Stores the chosen device, remembers its id for later discoveries, and starts a new
     * connection whose readiness is reported to onDeviceReady.
     */
    public AdapterView.OnItemClickListener devicePickerItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            connectedDevice = (ConnectableDevice) parent.getItemAtPosition(position);

            // Save the recently connected device
            SharedPreferences.Editor shPerfEditor;
            // The id is saved before connecting, so it is remembered even if the connection later
            // fails.
            SharedPreferences shPref = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            shPerfEditor = shPref.edit();
            shPerfEditor.putString("recentDeviceId", connectedDevice.getId());
            shPerfEditor.apply();

            // A device that is already connected is disconnected first. That makes the connect
            // call below always run and raise a new ready event for this listener.
            if (connectedDevice.isConnected()){
                connectedDevice.disconnect();
            }

            // The listener is registered before connect so that the ready or failure event is not
            // missed.
            connectedDevice.addListener(LiveTVWActivity.this);

            // start connection to connectable device
            if (!connectedDevice.isConnected())
                connectedDevice.connect();

        }
    };

    /**
     * Errors are ignored, so on a failed launch the local player keeps playing and the casting
     * screen is not shown.
     */
    public MediaPlayer.LaunchListener launchListener = new MediaPlayer.LaunchListener() {
        @Override
        public void onError(ServiceCommandError error) { }

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            MediaPlayer.MediaLaunchObject launchObject = (MediaPlayer.MediaLaunchObject)object;

            // Both values come from the launch result. mediaControl is used at once for the seek,
            // and launchSession is kept for onDestroy.
            launchSession = launchObject.launchSession;
            mediaControl = launchObject.mediaControl;
            // The seek must come before releasePlayer, because player is null afterwards. It is
            // skipped when there is no local player left to take the position from.
            if (player != null) {
                mediaControl.seek(player.getCurrentPosition(), null);
            }

            // Hides the navigation bar while the casting screen is shown.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            releasePlayer();

            // The player view, cast button and casting container swap visibility. Because
            // playerView is then GONE, onResume does not rebuild a local player while casting.
            playerView.setVisibility(View.GONE);
            castButton.setVisibility(View.GONE);
            RelativeLayout castContainer = findViewById(R.id.cast_container);
            castContainer.setVisibility(View.VISIBLE);

            TextView chName = findViewById(R.id.cast_ch_name);
            ImageView chImg = findViewById(R.id.cast_ch_image);
            TextView msg = findViewById(R.id.cast_ch_message);

            // Requires channels to be loaded and selectedChannelIndex to be in range. The name
            // shown is that of the channel that was cast.
            chName.setText(channels.get(selectedChannelIndex).getName());
            msg.setText(connectedDevice!=null ? String.format(getResources().getString(R.string.currently_casting) , connectedDevice.getFriendlyName()) : "You are already casting ...");

            // A channel image is loaded only when its string is non-empty, otherwise the view
            // keeps its layout drawable. getImage must not return null here, because equals is
            // called on it.
            if(!channels.get(selectedChannelIndex).getImage().equals("")){
                Picasso picasso = OkHttpDownloader.picasso(LiveTVWActivity.this);
                picasso.load(channels.get(selectedChannelIndex).getImage()).placeholder(R.drawable.live_default).error(R.drawable.live_default).into(chImg, null);
            }


            // Writes the CAST flag as true in the shared store once a launch succeeds.
            prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor shPerfEditor = prefs.edit();
            shPerfEditor.putBoolean("CAST", true);
            shPerfEditor.apply();

            // Close ends the activity, and onDestroy then closes the remote media using
            // launchSession.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
    };

    // Fills the channel list with the given channels
    public static void showChannels(LiveTVWActivity activity, List list) {
        // It sets the channelList and channelAdapter fields but not the channels field, which the
        // swipe, key and click handlers index.
        activity.channelList = (ListView) activity.findViewById(R.id.live_channels);
        activity.channelAdapter = new LiveChannelAdapter(activity, list);
        activity.channelList.setAdapter(activity.channelAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetv);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Allows everything on the main thread. resolveRedirect makes a blocking network call and
        // is reached from playChannel and the swipe and device callbacks, all of which run on the
        // main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // On a television the cast setup is skipped, and castButton, closeButton and
        // discoveryManager stay null. The tap handler therefore checks isTelevision before it
        // touches them.
        if (!isTelevision()){

            recentDeviceId = prefs.getString("recentDeviceId", null);

            castButton = (Button)findViewById(R.id.btn_cast);
            castButton.setOnClickListener(castClickListener);
            closeButton = (Button) findViewById(R.id.btn_close);

            // Each cast protocol is paired with the discovery provider that finds it. Roku, DLNA
            // and webOS all use SSDP, AirPlay uses Zeroconf, and Cast uses its own provider.
            discoveryManager = DiscoveryManager.getInstance();
            discoveryManager.registerDeviceService(AirPlayService.class, ZeroconfDiscoveryProvider.class);
            discoveryManager.registerDeviceService(CastService.class, CastDiscoveryProvider.class);
            discoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
            discoveryManager.registerDeviceService(DLNAService.class, SSDPDiscoveryProvider.class);
            discoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
            discoveryListener = new DiscoveryManagerListener() {

                @Override
                public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {

                    // A remembered device is adopted only when none is chosen yet. The id match
                    // ignores case, so "ABC" and "abc" are treated as the same device.
                    if(recentDeviceId != null && connectedDevice == null) {

                        if (device.getId().equalsIgnoreCase(recentDeviceId)) {
                            connectedDevice = device;

                        }
                    }

                    // Any discovered device makes the cast button visible, whether or not it
                    // matches the remembered id.
                    castButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                    castButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                    // Any removal hides the cast button and clears connectedDevice.
                    castButton.setVisibility(View.GONE);
                    connectedDevice = null;

                }

                @Override
                public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
                    castButton.setVisibility(View.GONE);

                }
            };
            discoveryManager.addListener(discoveryListener);

            // Discovery runs until onDestroy stops it, and the listener above receives its events.
            discoveryManager.start();

        }

        token = prefs.getString("TOKEN", null);
        categoryList = findViewById(R.id.live_cats);

        channelList = (ListView) findViewById(R.id.live_channels);

        // Extras are optional. Without them, catId stays null, the first category is loaded, and
        // back navigation uses the default behaviour.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            catId = extras.getString("catId");
            chId = extras.getString("chId");
        }

        FrameLayout root = findViewById(R.id.root);
        chNumView = findViewById(R.id.ch_num);
        infoChannelName = findViewById(R.id.info_ch_name);
        infoChannelImage = findViewById(R.id.info_ch_img);

        loadingGif = findViewById(R.id.loading_gif);
        // Stays visible until the category request returns or fails.
        loadingGif.setVisibility(View.VISIBLE);

        // The network is checked before the request. When offline, no request is sent and the
        // dialog below closes the activity.
        if(NetworkUtils.isConnected(getApplicationContext())) {
            SamClient.getRetrofit().create(SamInterface.class).doGetLiveWCategoryList(token)
                    .enqueue(new Callback<List<Category>>() {
                        @Override
                        public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                            loadingGif.setVisibility(View.GONE);

                            // The connection is checked again when the reply arrives. If it
                            // dropped meanwhile, categories are not stored and no channel request
                            // follows.
                            if (NetworkUtils.isConnected(getApplicationContext())) {
                                categories = response.body();
                                // A null body, such as from an error response, or an empty list
                                // stops here. No channel request is sent and no category adapter
                                // is set.
                                if (categories == null || categories.isEmpty()) {
                                    return;
                                }

                                // A non-empty catId selects a category by one-based position and
                                // uses RequestedChannelsCallback. Otherwise the first category is
                                // loaded with DefaultChannelsCallback.
                                if (catId != null && !catId.equals("")) {
                                    prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                    String token = prefs.getString("TOKEN", null);
                                    // For example, catId "3" loads the channels of
                                    // categories.get(2). parseInt expects plain digits.
                                    SamClient.getRetrofit().create(SamInterface.class).doGetLiveWChannelsList(token, categories.get(Integer.parseInt(catId) - 1).getId())
                                            .enqueue(new RequestedChannelsCallback(LiveTVWActivity.this));
                                } else {
                                    prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                    String token = prefs.getString("TOKEN", null);
                                    SamClient.getRetrofit().create(SamInterface.class).doGetLiveWChannelsList(token, categories.get(0).getId())
                                            .enqueue(new DefaultChannelsCallback(LiveTVWActivity.this));
                                }

                                // The adapter is attached after the channel request is queued.
                                // Retrofit delivers that request's result later on the main
                                // thread, so this order does not affect it.
                                categoryList = (ListView) findViewById(R.id.live_cats);
                                categoryAdapter = new LiveCategoryAdapter(LiveTVWActivity.this, categories);
                                categoryList.setAdapter(categoryAdapter);

                            }
                        }

                        @Override
                        public void onFailure(Call<List<Category>> call, Throwable t) {

                            // A failed request only hides the loading animation. No categories or
                            // channels are loaded, and the screen stays empty.
                            loadingGif.setVisibility(View.GONE);
                        }
                    });

        }
        else {
            // Builds a borderless dialog with the no-connection message. The validate button is
            // hidden, so cancel, or dismissing the dialog in any way, finishes the activity.
            String msgStr = getString(R.string.no_connection);
            castDialog = new Dialog(LiveTVWActivity.this);
            castDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            castDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            castDialog.setContentView(R.layout.custom_dialog);

            Button btn = (Button) castDialog.findViewById(R.id.btn_validate);
            Button btnCancel = (Button) castDialog.findViewById(R.id.btn_cancel);
            TextView msg = (TextView) castDialog.findViewById(R.id.alert_msg);
            msg.setText(msgStr);

            btn.setVisibility(View.GONE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            castDialog.show();

            // Registered after show, but it still applies to any later dismissal, including one
            // caused by the cancel button's finish.
            castDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {


                    finish();
                }
            });
        }

        playerView = findViewById(R.id.video_layout);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The panel is looked up once, when this listener is created after setContentView, and the
        // swipe handlers share that reference.
        playerView.setOnTouchListener(new OnSwipeTouchListener(LiveTVWActivity.this) {
            final LinearLayout panel = (LinearLayout) findViewById(R.id.panel);

            @Override
            public void onSingleTap() {
                // A tap toggles the player controls, and the cast button follows them. The button
                // is shown only when discovery has found at least one device.
                if (!playerView.isControllerVisible()) {
                    playerView.showController();
                    // isTelevision is checked first. On a television discoveryManager is null, and
                    // the short-circuit means it is never dereferenced.
                    if (isTelevision() || discoveryManager.getAllDevices().size() <= 0) {
                        return;
                    }
                    castButton.setVisibility(View.VISIBLE);
                } else {
                    playerView.hideController();
                    // On a television castButton is null, so the isTelevision check must come
                    // before getVisibility.
                    if (isTelevision() || castButton.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    castButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSwipeUp() {


                // The first swipe up slides the channel panel in. A swipe up while the panel is
                // open casts the selected channel, but only off a television and only with a
                // connected device.
                if (panel.getVisibility() == View.GONE){
                    final Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_up);
                    panel.setVisibility(View.VISIBLE);
                    panel.startAnimation(slideUp);
                }else {


                    if(!isTelevision()){

                        if (connectedDevice != null){

                            panel.setVisibility(View.GONE);
                            // A DLNA device gets the channel URL unchanged, labelled as MPEG-TS.
                            // Other services get the target URL read from a redirect response.
                            if (connectedDevice.getConnectedServiceNames().equalsIgnoreCase("dlna")) {

                                mediaInfo = new MediaInfo.Builder(channels.get(selectedChannelIndex).getUrl(), "video/mp2t")
                                        .setTitle(channels.get(selectedChannelIndex).getName())
                                        .setDescription(categories.get(selectedCategoryIndex).getName())
                                        .setIcon(channels.get(selectedChannelIndex).getImage())
                                        .build();
                                connectedDevice.getMediaPlayer().playMedia(mediaInfo, false, launchListener);

                            }else {
                                // URLs containing "abr" get the token appended before the redirect
                                // is resolved. Other URLs have ".ts" replaced by ".m3u8", so
                                // ".../live/5.ts" resolves from ".../live/5.m3u8".
                                if(channels.get(selectedChannelIndex).getUrl().contains("abr")){
                                    mediaInfo = new MediaInfo.Builder(resolveRedirect(channels.get(selectedChannelIndex).getUrl() + token), null)
                                            .setTitle(channels.get(selectedChannelIndex).getName())
                                            .setDescription(categories.get(selectedCategoryIndex).getName())
                                            .setIcon(channels.get(selectedChannelIndex).getImage())
                                            .build();

                                }else{
                                    mediaInfo = new MediaInfo.Builder(resolveRedirect(channels.get(selectedChannelIndex).getUrl().replace(".ts", ".m3u8")), null)
                                            .setTitle(channels.get(selectedChannelIndex).getName())
                                            .setDescription(categories.get(selectedCategoryIndex).getName())
                                            .setIcon(channels.get(selectedChannelIndex).getImage())
                                            .build();
                                }

                                connectedDevice.getMediaPlayer().playMedia(mediaInfo, false, launchListener);

                            }
                        }
                    }

                }
            }

            @Override
            public void onSwipeRight() {
                // Steps to the previous channel and wraps around. With five channels, index 0
                // becomes 4 and index 3 becomes 2. It is ignored while the panel is open or before
                // channels load.
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null){
                    selectedChannelIndex = selectedChannelIndex > 0 ? (selectedChannelIndex - 1) : channels.size() - 1;
                    channelAdapter.selectedPosition = selectedChannelIndex;
                    channelAdapter.notifyDataSetChanged();
                    playChannel(channels.get(selectedChannelIndex).getUrl());
                    updateChannelInfo();
                }

            }

            @Override
            public void onSwipeLeft() {
                // Steps to the next channel and wraps around. With five channels, index 4 becomes
                // 0 and index 1 becomes 2.
                if (panel.getVisibility() == View.GONE && channels != null && channelAdapter != null){
                    if (selectedChannelIndex < channels.size() -1 ){
                        selectedChannelIndex ++;
                        channelAdapter.selectedPosition = selectedChannelIndex;
                        channelAdapter.notifyDataSetChanged();
                        playChannel(channels.get(selectedChannelIndex).getUrl());
                    }else{
                        selectedChannelIndex = 0;
                        channelAdapter.selectedPosition = selectedChannelIndex;
                        channelAdapter.notifyDataSetChanged();
                        playChannel(channels.get(selectedChannelIndex).getUrl());
                    }

                    updateChannelInfo();
                }

            }

            @Override
            public void onSwipeDown() {
                // Hides the panel only when it is visible, so a swipe down with the panel closed
                // does nothing.
                if (panel.getVisibility() == View.VISIBLE){
                    final Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.slide_down);
                    panel.setVisibility(View.GONE);
                    panel.startAnimation(slideDown);
                }
            }
        });


        // A category click records the position and loads that category's channels with
        // DefaultChannelsCallback. Playback is left unchanged until a channel is chosen.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                selectedCategoryIndex = position;
                categoryAdapter.notifyDataSetChanged();

                SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                String token = prefs.getString("TOKEN", null);
                SamClient.getRetrofit().create(SamInterface.class).doGetLiveWChannelsList(token, categories.get(position).getId())
                        .enqueue(new DefaultChannelsCallback(LiveTVWActivity.this));
            }
        });

        channelList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a row plays that channel at once. Note that onSelect only stores
                // the index and closes the panel.
                selectedChannelIndex = position;
                playChannel(channels.get(selectedChannelIndex).getUrl());
                updateChannelInfo();
            }
        });

    }

    /**
     * Picks the source type that ExoPlayer infers from the URI, usually from its extension. For
     * example, ".m3u8" gives HLS, ".mpd" gives DASH, and ".ts" falls to TYPE_OTHER and plays
     * progressively. Every type shares one HTTP factory.
     */
    public final MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        // The factory uses 8000 ms connect and read timeouts. The final true allows redirects that
        // switch between http and https.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(this, "SamProPlus-v2.0.11"), null, 8000, 8000, true);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                // Chunkless preparation lets HLS prepare from the playlist information without
                // first loading a media segment.
                factory.setAllowChunklessPreparation(true);
                return factory.createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:

                MediaItem mediaItem = MediaItem.fromUri(uri);

                return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(mediaItem);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Sends one request with redirects turned off and returns the Location header of the first
     * reply, without following it. The call blocks the calling thread. OkHttp returns null for the
     * header when the reply has none.
     */
    public String resolveRedirect(String url) {

        OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        client.followRedirects(false);
        client.followSslRedirects(false);
        OkHttpClient okHttpClient = client.build();

        Request request = new Request.Builder().url(url).build();
        String redirectedUrl = "";
        try {
            // The call goes through the Firebase Performance wrapper, which executes it
            // synchronously and records it as a network trace.
            okhttp3.Response response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request));
            redirectedUrl = response.header("Location");
            response.close();
        } catch (IOException e) {
            // handle exception
            e.printStackTrace();
        }
        // When execute throws, the initial value assigned above is returned.
        return redirectedUrl;
    }

    /**
     * Each call releases the current player and builds a new one, so exactly one player exists
     * after it returns. The info views are filled from currentChannelNumber, and callers then run
     * updateChannelInfo for the selected channel.
     */
    public final void playChannel(String url) {
        releasePlayer();

        chNumView.setText(String.valueOf(currentChannelNumber + 1));
        infoChannelName.setText(channels.get(currentChannelNumber).getName());
        if(!channels.get(currentChannelNumber).getImage().equals("")){
            Picasso picasso = OkHttpDownloader.picasso(this);
            picasso.load(channels.get(currentChannelNumber).getImage()).placeholder(R.drawable.live_default).error(R.drawable.live_default).into(infoChannelImage, null);
        }

        // With extension mode ON, extension renderers can be used when present, but they are
        // placed after the core renderers of the same type.
        DefaultRenderersFactory renderersFactory =  new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON );
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        LoadControl loadControl = new DefaultLoadControl();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(new DefaultTrackSelector(trackSelectionFactory)).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();

        playerView.setPlayer(player);

        MediaSource mediaSource;
        // "abr" URLs are resolved through resolveRedirect with the token appended. Any other URL
        // is played as given.
        if(url.contains("abr")){
            mediaSource = buildMediaSource(Uri.parse(resolveRedirect(url + token)));
        }else{
            mediaSource = buildMediaSource(Uri.parse(url));

        }
        // Play-when-ready is set first, so playback starts as soon as preparation reaches READY.
        // The two false arguments keep position and state instead of resetting them.
        player.setPlayWhenReady(true);
        player.prepare(mediaSource,false,false);

        player.addListener(new Player.EventListener() {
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
            public void onPlaybackStateChanged(int playbackState) {
                // Any state other than READY shows the loading animation, so it also stays up
                // after a stream ends.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                    case Player.STATE_BUFFERING:
                    case Player.STATE_ENDED:
                        loadingGif.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        loadingGif.setVisibility(View.GONE);
                        break;
                    default:
                    {
                        loadingGif.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // On any playback error, the channel player is released and the bundled clip from the
            // raw resources is played in its place. That clip's player is then kept in the player
            // field, so it is released in the same way.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                releasePlayer();
                playDefaultVideo();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });


    }

    /**
     * The player created here is also stored in the field, so releasePlayer and the lifecycle
     * methods release it like the channel player.
     */
    public void playDefaultVideo(){

        // The fallback clip is read from the app's raw resources, so no loading animation is shown
        // for it.
        loadingGif.setVisibility(View.GONE);

        SimpleExoPlayer player;

        // Create the player
        player = new SimpleExoPlayer.Builder(LiveTVWActivity.this).build();
        this.player = player;
        // Builds a URI that RawResourceDataSource resolves to the bundled R.raw.down file.
        Uri videoUri = RawResourceDataSource.buildRawResourceUri(R.raw.down);
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(LiveTVWActivity.this,
                "SamProPlus-v2.0.11", null);
        // Produces Extractor instances for parsing the media data.
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(videoUri));
        player.prepare(videoSource);

        playerView.setPlayer(player);
        player.setPlayWhenReady(true);



    }


    /**
     * Looks the three views up again by the same ids the fields hold and fills them from
     * selectedChannelIndex. The number is one-based, so index 0 shows "1".
     */
    public void updateChannelInfo(){
        TextView chNumView = findViewById(R.id.ch_num);
        TextView infoChannelName = findViewById(R.id.info_ch_name);
        ImageView infoChannelImage = findViewById(R.id.info_ch_img);

        chNumView.setText(String.valueOf(selectedChannelIndex +1));
        infoChannelName.setText(channels.get(selectedChannelIndex).getName());

        if(!channels.get(selectedChannelIndex).getImage().equals("")){
            Picasso picasso = OkHttpDownloader.picasso(this);
            picasso.load(channels.get(selectedChannelIndex).getImage()).placeholder(R.drawable.live_default).error(R.drawable.live_default).into(infoChannelImage, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();



        // Sticky immersive mode hides the status and navigation bars. A swipe from the edge brings
        // them back only briefly. The layout flags keep the content from resizing when they
        // appear.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A player released in onStop or onPause is built again for the shown channel, unless
        // casting or a playback error has hidden the local player.
        if (player == null && channels != null && !channels.isEmpty() && playerView.getVisibility() == View.VISIBLE) {
            playChannel(channels.get(selectedChannelIndex).getUrl());
            updateChannelInfo();
        }
    }

    /**
     * Compares only the UI mode type bits with the television type, so night-mode bits in uiMode
     * do not affect the result.
     */
    public final boolean isTelevision(){
        Configuration config = getApplicationContext().getResources().getConfiguration();
        return (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:

                if(panel.getVisibility() == View.GONE && channels != null && channelAdapter != null){

                    selectedChannelIndex = selectedChannelIndex > 0 ? (selectedChannelIndex - 1) : channels.size() - 1;
                    channelAdapter.selectedPosition = selectedChannelIndex;
                    channelAdapter.notifyDataSetChanged();

                    playChannel(channels.get(selectedChannelIndex).getUrl());
                    updateChannelInfo();

                }else {
                    channelList.setFocusable(true);
                    channelList.requestFocus();
                }

                // Returning true consumes the key, so the default handling does not also act on
                // it.
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:

                if(panel.getVisibility() == View.GONE && channels != null && channelAdapter != null){

                    if (selectedChannelIndex < channels.size() -1 ){
                        selectedChannelIndex ++;
                        channelAdapter.selectedPosition = selectedChannelIndex;
                        channelAdapter.notifyDataSetChanged();
                        playChannel(channels.get(selectedChannelIndex).getUrl());

                    }else{
                        selectedChannelIndex = 0;
                        channelAdapter.selectedPosition = selectedChannelIndex;
                        channelAdapter.notifyDataSetChanged();
                        playChannel(channels.get(selectedChannelIndex).getUrl());
                    }


                    updateChannelInfo();

                }else {
                    channelList.setFocusable(true);
                    channelList.requestFocus();
                }

                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                togglePanel();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    // Shows or hides the channel panel
    public void togglePanel(){
        // Opening the panel moves focus into the channel list and scrolls both lists to the
        // current rows. Closing it just hides it.
        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        channelList = (ListView) findViewById(R.id.live_channels);
        if (panel.getVisibility() == View.VISIBLE){
            panel.setVisibility(View.GONE);
        }
        else{

            panel.setVisibility(View.VISIBLE);
            panel.setFocusable(true);
            panel.requestFocus();
            channelList.setFocusable(true);
            channelList.requestFocus();
            channelList.setSelection(selectedChannelIndex);
            categoryList.setSelection(selectedCategoryIndex);

        }
    }

    /**
     * Setting the field to null makes repeated calls do nothing. It also lets onResume and the
     * cast launch detect that no local player exists.
     */
    public void releasePlayer(){
        if (player != null){
            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed() {

        LinearLayout panel = (LinearLayout) findViewById(R.id.panel);
        if (panel.getVisibility() == View.VISIBLE){
            // Back hides the open panel with GONE, the value the swipe and D-pad handlers
            // compare against.
            panel.setVisibility(View.GONE);
        }
        else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                if(extras.getBoolean("intent")){
                    Intent main = new Intent(LiveTVWActivity.this, SelectAppActivity.class);
                    startActivity(main);
                }
            }else {
                super.onBackPressed();
            }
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
    public void onPause() {
        super.onPause();

        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (discoveryManager != null) {
            discoveryManager.removeListener(discoveryListener);
            discoveryManager.stop();
        }

        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }

        if(connectedDevice != null){
            connectedDevice.getMediaPlayer().closeMedia(launchSession, null);
            connectedDevice = null;
        }

    }

    @Override
    public void onSelect(View view, int position) {
        selectedChannelIndex = position;
        ((LinearLayout) findViewById(R.id.panel)).setVisibility(View.GONE);

    }

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        if (device.getConnectedServiceNames().equalsIgnoreCase("dlna")){

            mediaInfo = new MediaInfo.Builder(channels.get(selectedChannelIndex).getUrl(), "video/mp2t")
                    .setTitle(channels.get(selectedChannelIndex).getName())
                    .setDescription(categories.get(selectedCategoryIndex).getName())
                    .setIcon(channels.get(selectedChannelIndex).getImage())
                    .build();
        }else {
            if(channels.get(selectedChannelIndex).getUrl().contains("abr")){
                mediaInfo = new MediaInfo.Builder(resolveRedirect(channels.get(selectedChannelIndex).getUrl() + token), null)
                        .setTitle(channels.get(selectedChannelIndex).getName())
                        .setDescription(categories.get(selectedCategoryIndex).getName())
                        .setIcon(channels.get(selectedChannelIndex).getImage())
                        .build();

            }else{
                mediaInfo = new MediaInfo.Builder(resolveRedirect(channels.get(selectedChannelIndex).getUrl().replace(".ts", ".m3u8")), null)
                        .setTitle(channels.get(selectedChannelIndex).getName())
                        .setDescription(categories.get(selectedCategoryIndex).getName())
                        .setIcon(channels.get(selectedChannelIndex).getImage())
                        .build();
            }

        }


        // Only connectedDevice is used to play. If it was cleared meanwhile, for example by a
        // device removal, the MediaInfo is built but not sent.
        if(connectedDevice != null){

            connectedDevice.getMediaPlayer().playMedia(mediaInfo, false, launchListener);
        }

    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) { }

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
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) { }

}
