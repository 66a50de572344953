/*
 * Receives the channel list for LiveTVSActivity, stores it on the activity and shows it. When chId
 * holds a saved channel number, that channel is restored: both adapters are pointed at the channel
 * and its category, the number, name and logo views are filled in, and a fresh ExoPlayer is built
 * to play the stream. Player events go to LiveTvSPlayerListener. When online, the channel's EPG is
 * also requested through LiveTvEpgCallback.
 */
package app.listeners;

import com.squareup.picasso.Picasso;

import retrofit2.Response;

import retrofit2.Call;

import retrofit2.Callback;

import com.device.net.utils.NetworkUtils;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.teltelio.sat.samproplus.LiveTVSActivity;
import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;
import app.common.util.CommonUtils;
import app.model.Channel;
import app.picasso.OkHttpDownloader;

import java.util.List;

/**
 * Callback for loading all live TV channels.
 */
public class LiveTvSChannelCallback implements Callback<List<Channel>> {
    public final LiveTVSActivity activity;
    
    /**
     * Constructor for LiveTvSChannelCallback.
     * @param activity The target LiveTVSActivity instance.
     */
    public LiveTvSChannelCallback(LiveTVSActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFailure(Call<List<Channel>> call, Throwable t) {
        // On failure the channel list and the player are left as they were; only the loader is
        // hidden.
        activity.loadingGif.setVisibility(View.GONE);
    }
    
    @Override
    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
        activity.loadingGif.setVisibility(View.GONE);
        // Stored before showChannels, so the index checks below test the same list that was
        // displayed.
        activity.channels = response.body();
       
        LiveTVSActivity.showChannels(activity, response.body());

        // chId is 1-based and channelIndex is 0-based, so chId "5" selects list item 4. A null or
        // empty chId, or one that is not a number within the list, stops here.
        if (activity.chId == null || activity.chId.equals("")) {
            return;
        }
        // The one-to-nine-digit pattern keeps parseInt within int range. "0" and "7a" both become
        // -1 and are rejected below, and with 10 channels "12" gives 11, which is rejected too.
        int savedIndex = activity.chId.matches("[0-9]{1,9}") ? Integer.parseInt(activity.chId) - 1 : -1;
        if (savedIndex < 0 || savedIndex >= activity.channels.size()) {
            return;
        }
        activity.channelIndex = savedIndex;
        activity.channelNumberText.setText(String.valueOf(activity.channelIndex + 1));
        // The index has been checked against the list size above.
        activity.channelNameText.setText(activity.channels.get(activity.channelIndex).getName());

        Picasso picasso;

        // An empty image string skips the logo request and leaves channelImage showing what it had
        // before.
        if (!activity.channels.get(activity.channelIndex).getImage().equals("")) {
            picasso = OkHttpDownloader.picasso(activity);
            CommonUtils
                    .buildRequest(
                            activity.channels.get(activity.channelIndex),
                            picasso,
                            R.drawable.live_default,
                            R.drawable.live_default
                    )
                    .into(activity.channelImage, null);
        }

        // chId was checked above, so this guard always passes and only gates the playback setup
        // below.
        if (activity.chId != null && !activity.chId.equals("")) {

            // Reads the same entry as channelIndex, since chId has already passed the checks
            // above.
            String url = activity.channels.get(Integer.parseInt(activity.chId) - 1).getUrl();
            final String catID = activity.catId;

            String licence = activity.channels.get(activity.channelIndex).getLicenceUrl();
            String extra = activity.channels.get(activity.channelIndex).getUserAgent();

            // The previous player is released before a new instance is assigned to
            // activity.player.
            activity.releasePlayer();

            activity.channelNumberIndex = Integer.parseInt(activity.chId) - 1;
            activity.channelIndex = Integer.parseInt(activity.chId) - 1;
            // catId is read as a 1-based category number, so "3" selects position 2 in the
            // category adapter.
            activity.categoryIndex = Integer.parseInt(catID) - 1;

            activity.categoryAdapter
                    .selectedPosition = activity.categoryIndex;
            activity.categoryAdapter
                    .notifyDataSetChanged();

            activity.channelAdapter
                    .selectedPosition = activity.channelIndex;
            activity.channelAdapter
                    .notifyDataSetChanged();

            activity.channelNumberText.setText(String.valueOf(activity.channelNumberIndex + 1));
            activity.channelNameText.setText(activity.channels.get(activity.channelNumberIndex).getName());

            if (!activity.channels.get(activity.channelNumberIndex).getImage().equals("")) {
                picasso = OkHttpDownloader.picasso(activity);
                CommonUtils
                        .buildRequest(
                                activity.channels.get(activity.channelNumberIndex),
                                picasso,
                                R.drawable.live_default,
                                R.drawable.live_default
                        )
                        .into(activity.channelImage, null);
            }

            // EXTENSION_RENDERER_MODE_PREFER makes ExoPlayer try extension renderers before its
            // built-in ones.
            final DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(
                            activity,
                            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                    );
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(activity).build();

            activity.trackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector.Parameters parameters = DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT;

            DefaultLoadControl loadControl = new DefaultLoadControl();

            // The track selector pairs the default parameters with the adaptive factory stored on
            // the activity, and the bandwidth meter supplies the estimates that adaptive selection
            // uses.
            activity.player = new SimpleExoPlayer.Builder(activity, renderersFactory)
                    .setTrackSelector(new DefaultTrackSelector(parameters, activity.trackSelectionFactory))
                    .setLoadControl(loadControl)
                    .setBandwidthMeter(bandwidthMeter)
                    .build();
            activity.playerView.setPlayer(activity.player);

            // A URL that contains "abr" is passed through CommonUtils.eLink and has the session
            // token appended; any other URL is used as given.
            url = url.contains("abr") ? CommonUtils.eLink(url) + activity.token : url;

            // The URL goes through resolveRedirect before parsing, and the licence URL and user
            // agent are passed along to buildMediaSource.
            MediaSource mediaSource = activity.buildMediaSource(Uri.parse(activity.resolveRedirect(url)), licence, extra);

            // Playback starts as soon as preparation completes; prepare is called with
            // resetPosition and resetState both false.
            activity.player.setPlayWhenReady(true);
            activity.player.prepare(mediaSource, false, false);
            activity.player.addListener(new LiveTvSPlayerListener(
                    activity
            ));

            // The EPG is fetched for the restored channel's id, and only while the device is
            // online.
            if (NetworkUtils.isConnected(activity.getApplicationContext())) {
                SamClient
                        .getRetrofit()
                        .create(SamInterface.class)
                        .doGetEpg(activity.token, activity.channels.get(activity.channelIndex).getId())
                        .enqueue(new LiveTvEpgCallback(
                                activity
                        ));
            }
        }
    }
}
