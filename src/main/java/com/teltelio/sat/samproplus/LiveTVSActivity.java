package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.device.net.utils.NetworkUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.picasso.Picasso;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.io.IOException;
import java.util.List;

import app.adapters.LiveCategoryAdapter;
import app.adapters.LiveChannelAdapter;
import app.common.util.CommonUtils;
import app.listeners.LiveTvCastClickListener;
import app.listeners.LiveTvEpgCallback;
import app.listeners.LiveTvSChannelCallback;
import app.listeners.LiveTvSPlayerListener;
import app.listeners.LiveTvSActionClickListener;
import app.listeners.LiveTvSChannelClickListener;
import app.listeners.LiveTvSDialogDismissClickListener;
import app.listeners.LiveTvSDismissListener;
import app.listeners.LiveTvSItemClickListener;
import app.listeners.LiveTvsListCallback;
import app.model.Category;
import app.model.Channel;
import app.picasso.OkHttpDownloader;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import pl.droidsonroids.gif.GifImageView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sports live TV: the live screen fed by the sports categories and channels, driven by the LiveTvS*
 * listeners.
 */
public class LiveTVSActivity extends Activity implements ConnectableDeviceListener {
    public SharedPreferences prefs;
    public String token, catId, chId;
    public Dialog dialog;
    public ListView categoryList, channelList;
    public LiveCategoryAdapter categoryAdapter;
    public LiveChannelAdapter channelAdapter;
    public List<Channel> channels;
    public int categoryIndex, channelIndex, channelNumberIndex;
    public GifImageView loadingGif;
    public TextView channelNumberText, channelNameText, firstProgramText, secondProgramText, errorText;
    public ImageView channelImage;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public ExoTrackSelection.Factory trackSelectionFactory;
    public Button castButton;
    public ConnectableDevice castDevice;
    public LaunchSession launchSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetv);
        // resolveRedirect makes its HTTP call on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        token = prefs.getString("TOKEN", null);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            catId = extra.getString("catId");
            chId = extra.getString("chId");
        }
        categoryList = findViewById(R.id.live_cats);
        channelList = findViewById(R.id.live_channels);
        loadingGif = findViewById(R.id.loading_gif);
        channelNumberText = findViewById(R.id.ch_num);
        channelNameText = findViewById(R.id.info_ch_name);
        channelImage = findViewById(R.id.info_ch_img);
        firstProgramText = findViewById(R.id.first_program_epg);
        secondProgramText = findViewById(R.id.second_program_epg);
        errorText = findViewById(R.id.error_message);
        errorText.setText(R.string.channel_down);
        playerView = findViewById(R.id.video_layout);
        playerView.setOnClickListener(new LiveTvSActionClickListener(this));
        categoryList.setOnItemClickListener(new LiveTvSChannelClickListener(this));
        channelList.setOnItemClickListener(new LiveTvSItemClickListener(this));
        castButton = findViewById(R.id.btn_cast);
        castButton.setOnClickListener(v -> new DevicePicker(this).getPickerDialog(getString(R.string.select_device), (parent, view, position, id) -> {
            castDevice = (ConnectableDevice) parent.getItemAtPosition(position);
            castDevice.addListener(this);
            castDevice.connect();
        }).show());
        DiscoveryManager.getInstance().start();

        if (!NetworkUtils.isConnected(getApplicationContext())) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            CommonUtils.setWindowBackgroundColor(Color.TRANSPARENT, dialog.getWindow());
            dialog.setContentView(R.layout.custom_dialog);
            ((TextView) dialog.findViewById(R.id.alert_msg)).setText(R.string.no_connection);
            dialog.findViewById(R.id.btn_validate).setVisibility(View.GONE);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new LiveTvSDialogDismissClickListener(this));
            dialog.show();
            dialog.setOnDismissListener(new LiveTvSDismissListener(this));
            return;
        }
        SamInterface api = SamClient.getRetrofit().create(SamInterface.class);
        api.doGetLiveSCategoryList(token, null).enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                loadingGif.setVisibility(View.GONE);
                List<Category> categories = response.body();
                if (categories == null || categories.isEmpty()) {
                    return;
                }
                categoryAdapter = new LiveCategoryAdapter(LiveTVSActivity.this, categories);
                categoryList.setAdapter(categoryAdapter);
                // A deep link names a 1-based category and channel; otherwise, or when the category is
                // not one of the list, the first category plays.
                boolean linked = chId != null && !chId.equals("") && catId != null && catId.matches("[0-9]{1,9}") && Integer.parseInt(catId) >= 1 && Integer.parseInt(catId) <= categories.size();
                String categoryId = categories.get(linked ? Integer.parseInt(catId) - 1 : 0).getId();
                api.doGetLiveSChannelsList(token, categoryId, null)
                        .enqueue(linked ? new LiveTvSChannelCallback(LiveTVSActivity.this) : new LiveTvsListCallback(LiveTVSActivity.this));
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                loadingGif.setVisibility(View.GONE);
            }
        });
    }

    public static void showChannels(LiveTVSActivity activity, List<Channel> channels) {
        activity.channelAdapter = new LiveChannelAdapter(activity, channels);
        activity.channelList.setAdapter(activity.channelAdapter);
    }

    public void togglePanel() {
        LinearLayout panel = findViewById(R.id.panel);
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (panel.getVisibility() == View.VISIBLE) {
            channelList.requestFocus();
            channelList.setSelection(channelIndex);
        }
    }

    public void updateChannelInfo() {
        Channel channel = channels.get(channelIndex);
        channelNumberText.setText(String.valueOf(channelIndex + 1));
        channelNameText.setText(channel.getName());
        if (!channel.getImage().equals("")) {
            Picasso picasso = OkHttpDownloader.picasso(this);
            CommonUtils.buildRequest(channel, picasso, R.drawable.live_default, R.drawable.live_default).into(channelImage, null);
        }
    }

    public void playChannel(String url, String licenceUrl, String userAgent) {
        releasePlayer();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                .setTrackSelector(new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, trackSelectionFactory))
                .setLoadControl(new DefaultLoadControl()).build();
        playerView.setPlayer(player);
        // "abr" links play from the redirect of the link with the token appended
        String stream = url.contains("abr") ? resolveRedirect(CommonUtils.eLink(url) + token) : url;
        player.setPlayWhenReady(true);
        player.prepare(buildMediaSource(Uri.parse(stream), licenceUrl, userAgent), false, false);
        player.addListener(new LiveTvSPlayerListener(this));
        if (NetworkUtils.isConnected(getApplicationContext())) {
            SamClient.getRetrofit().create(SamInterface.class).doGetEpg(token, channels.get(channelIndex).getId()).enqueue(new LiveTvEpgCallback(this));
        }
    }

    public MediaSource buildMediaSource(Uri uri, String licenceUrl, String userAgent) {
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        switch (Util.inferContentType(uri)) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(mediaItem);
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
    }

    /** Where the link redirects to; the link itself when it does not redirect, "" when the request fails. */
    public String resolveRedirect(String link) {
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();
        try (okhttp3.Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().url(link).build()))) {
            return response.header("Location", link);
        } catch (IOException e) {
            return "";
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A player released in onStop is built again for the shown channel, unless casting or a
        // playback error has hidden the local player.
        if (player == null && channels != null && !channels.isEmpty() && playerView.getVisibility() == View.VISIBLE) {
            Channel channel = channels.get(channelIndex);
            playChannel(channel.getUrl(), channel.getLicenceUrl(), channel.getUserAgent());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onDeviceReady(ConnectableDevice device) {
        Channel channel = channels.get(channelIndex);
        MediaInfo mediaInfo = new MediaInfo.Builder(channel.getUrl(), null).setTitle(channel.getName()).setIcon(channel.getImage()).build();
        device.getMediaPlayer().playMedia(mediaInfo, false, new CastListener(this));
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
    }

    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        castDevice = null;
    }

    /** Casting started: the local player stops and the cast screen offers to come back. */
    public static class CastListener implements MediaPlayer.LaunchListener {
        public final LiveTVSActivity activity;

        public CastListener(LiveTVSActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            activity.launchSession = object.launchSession;
            activity.releasePlayer();
            activity.playerView.setVisibility(View.GONE);
            activity.castButton.setVisibility(View.GONE);
            ((RelativeLayout) activity.findViewById(R.id.cast_container)).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.cast_ch_name)).setText(activity.channels.get(activity.channelIndex).getName());
            ((TextView) activity.findViewById(R.id.cast_ch_message)).setText(activity.getString(R.string.currently_casting, activity.castDevice.getFriendlyName()));
            CommonUtils.putBooleanPreference(activity.prefs, "CAST", true);
            activity.findViewById(R.id.btn_close).setOnClickListener(new LiveTvCastClickListener(this));
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    }
}
