/*
 * Handles the channel list for the live TV screen when it is opened for a given channel and
 * category. The response is stored on the activity and handed to its list setup. The header then
 * shows the chosen channel's number, name and logo. When a channel id was supplied, it also syncs
 * the category and channel adapters and builds a new ExoPlayer for that channel's stream. It then
 * requests the program guide, which EpgCallback writes back into the same activity.
 */
package app.listeners;

import com.squareup.picasso.RequestCreator;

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
import com.teltelio.sat.samproplus.LiveTVActivity;
import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import app.common.util.CommonUtils;
import app.model.Channel;
import app.picasso.OkHttpDownloader;

import java.util.List;

public class LiveTvChannelCallback implements Callback<List<Channel>> {
    public final LiveTVActivity activity;

    public LiveTvChannelCallback(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<List<Channel>> call, Throwable th) {
        // On failure, only the loading indicator is hidden; the channel list and the player stay
        // untouched.
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Call<List<Channel>> call, Response<List<Channel>> response) {
        activity.loadingGif.setVisibility(View.GONE);
        // The list is stored before any position lookup; a null or empty body stops here.
        activity.channels = response.body();
        if (activity.channels == null || activity.channels.isEmpty()) {
            return;
        }
        LiveTVActivity.setChannelList(activity, response.body());
        // channelId is one-based; "5" selects index 4. An id that is not a number within the list
        // stops here.
        if (activity.channelId != null && !activity.channelId.equals("")) {
            // The regex requires the whole id to be one to nine digits, so parseInt cannot
            // overflow. "0" gives -1, which is rejected below.
            int linkedIndex = activity.channelId.matches("[0-9]{1,9}") ? Integer.parseInt(activity.channelId) - 1 : -1;
            if (linkedIndex < 0 || linkedIndex >= activity.channels.size()) {
                return;
            }
            activity.channelIndex = linkedIndex;
        }
        // Without a channel id, channelIndex keeps whatever value the activity already held. It is
        // displayed one-based.
        activity.channelNumberView.setText(String.valueOf(activity.channelIndex + 1));
        activity.channelNameView.setText(activity.channels.get(activity.channelIndex).getName());
        // An empty image string skips the logo load, leaving the image view as it was.
        if (!activity.channels.get(activity.channelIndex).getImage().equals("")) {
             Picasso picasso = OkHttpDownloader.picasso(activity);
             RequestCreator requestCreator = CommonUtils.buildRequest(activity.channels.get(activity.channelIndex), picasso, R.drawable.live_default, R.drawable.live_default);
            requestCreator.into(activity.channelImageView, null);
        }
        // start the channel and category handed to the activity
        if (activity.channelId != null && !activity.channelId.equals("")) {
             // Reaching this point means channelId passed the range check above, so this index
             // equals channelIndex. For example, "5" reads index 4.
             String url = activity.channels.get(Integer.parseInt(activity.channelId) - 1).getUrl();
             String  cat_id = activity.categoryId;
             String ch_id = activity.channelId;
             String licenceUrl = activity.channels.get(activity.channelIndex).getLicenceUrl();
             String userAgent = activity.channels.get(activity.channelIndex).getUserAgent();
            // The previous player is released before a new one replaces activity.player below.
            activity.releasePlayer();
            activity.channelIndex = Integer.parseInt(ch_id) - 1;
            activity.channelIndex = Integer.parseInt(ch_id) - 1;
            // categoryId is read as a one-based number with no range check: "3" selects category
            // index 2.
            activity.categoryIndex = Integer.parseInt(cat_id) - 1;
            // Both adapters get the new selected positions and are redrawn, so their highlighted
            // rows match the channel about to play.
            activity.categoryAdapter.selectedPosition = activity.categoryIndex;
            activity.categoryAdapter.notifyDataSetChanged();
            activity.channelAdapter.selectedPosition = activity.channelIndex;
            activity.channelAdapter.notifyDataSetChanged();
            activity.channelNumberView.setText(String.valueOf(activity.channelIndex + 1));
            activity.channelNameView.setText(activity.channels.get(activity.channelIndex).getName());
            if (!activity.channels.get(activity.channelIndex).getImage().equals("")) {
                 Picasso picasso2 = OkHttpDownloader.picasso(activity);
                 RequestCreator requestCreator2 = CommonUtils.buildRequest(activity.channels.get(activity.channelIndex), picasso2, R.drawable.live_default, R.drawable.live_default);
                requestCreator2.into(activity.channelImageView, null);
            }
            // The channel header and logo are set a second time here using channelIndex, which
            // equals channelIndex at this point.
            DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(activity, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
             DefaultBandwidthMeter defaultExtractorsFactory = new DefaultBandwidthMeter.Builder(activity).build();
             DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
            activity.trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            Object trackSelectorDefault = DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT;
           // The player uses adaptive track selection with default parameters, default buffering
           // and a bandwidth meter bound to the activity.
           activity.player = new SimpleExoPlayer.Builder(activity, defaultRenderersFactory).setTrackSelector(new DefaultTrackSelector(DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT, activity.trackSelectionFactory)).setLoadControl(defaultLoadControl).setBandwidthMeter(defaultExtractorsFactory).build();
            activity.playerView.setPlayer(activity.player);
            // adaptive streams get the token appended
            if (url.contains("abr")) {
                url = CommonUtils.newBuilder(url).append(activity.token).toString();
            }
            // URLs containing "abr" go through the activity's redirect resolution before parsing;
            // all other URLs are used as given. The licence URL and user agent come from the same
            // channel.
            MediaSource mediaSource = activity.buildMediaSource(Uri.parse(url.contains("abr") ? activity.resolveRedirect(url) : url), licenceUrl, userAgent);
            // playWhenReady is set before prepare, so playback begins once media is buffered.
            // prepare keeps the current position and state.
            activity.player.setPlayWhenReady(true);
            activity.player.prepare(mediaSource, false, false);
            // LiveTvPlayerListener receives this player's events on behalf of the activity.
            activity.player.addListener(new LiveTvPlayerListener(activity));
            // The guide request is keyed by the activity token and the playing channel's id.
            if (NetworkUtils.isConnected(activity.getApplicationContext())) {
                SamClient.getRetrofit().create(SamInterface.class).doGetEpg(activity.token, activity.channels.get(activity.channelIndex).getId()).enqueue(new EpgCallback(activity));
            }
        }
    }
}
