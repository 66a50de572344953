package app.listeners;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.teltelio.sat.samproplus.LiveTVActivity;
import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import app.common.util.CommonUtils;
import app.model.Channel;

import java.util.List;

/**
 * Handles the channel list for a specific channel and category handed to the activity, then starts
 * playback and loads EPG.
 */
public class LiveTvChannelCallback implements l.d_2<List<Channel>> {
    public final LiveTVActivity activity;

    public LiveTvChannelCallback(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(l.b_2<List<Channel>> call, Throwable th) {
        // On failure only the indicator is hidden; channels and the player are left unchanged.
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void a(l.b_2<List<Channel>> call, l.n<List<Channel>> response) {
        activity.loadingGif.setVisibility(View.GONE);
        // The list is stored before any position lookup; a null or empty body makes the get calls
        // below throw.
        activity.channels = response.b;
        LiveTVActivity.showChannels(activity, response.b);
        // channelId is one-based; "5" selects index 4. A null or non-numeric id throws here,
        // before the later null check is reached.
        activity.channelPosition = Integer.parseInt(activity.channelId) - 1;
        activity.channelNumberView.setText(String.valueOf(activity.channelPosition + 1));
        activity.channelNameView.setText(activity.channels.get(activity.channelPosition).getName());
         c.m.a.t.b_2 pBuilder = new c.m.a.t.b_2(activity.getApplicationContext());
        pBuilder.b(new c.g.a.a_2(activity.getApplicationContext()));
        // An empty logo string skips loading, keeping whatever image the view already shows.
        if (!activity.channels.get(activity.channelPosition).getLogo().equals("")) {
             c.m.a.t picasso = pBuilder.a();
             c.m.a.x requestCreator = CommonUtils.buildRequest(activity.channels.get(activity.channelPosition), picasso, R.drawable.live_default, R.drawable.live_default);
            requestCreator.c(activity.channelImageView, null);
        }
        // start the channel and category handed to the activity
        if (activity.channelId != null && !activity.channelId.equals("")) {
             String url = activity.channels.get(Integer.parseInt(activity.channelId) - 1).getUrl();
             String  cat_id = activity.categoryId;
             String ch_id = activity.channelId;
             String licenceUrl = activity.channels.get(activity.channelPosition).getLicenceUrl();
             String userAgent = activity.channels.get(activity.channelPosition).getUserAgent();
            // The old player is released before the new one is created, so only one player is
            // active.
            activity.releasePlayer();
            activity.playingPosition = Integer.parseInt(ch_id) - 1;
            activity.channelPosition = Integer.parseInt(ch_id) - 1;
            // categoryId is one-based too and must parse as an integer or this throws.
            activity.categoryPosition = Integer.parseInt(cat_id) - 1;
            // Adapters are refreshed after setting selectedPosition so the highlight moves to the
            // playing channel and category.
            activity.categoryAdapter.selectedPosition = activity.categoryPosition;
            activity.categoryAdapter.notifyDataSetChanged();
            activity.channelAdapter.selectedPosition = activity.channelPosition;
            activity.channelAdapter.notifyDataSetChanged();
            activity.channelNumberView.setText(String.valueOf(activity.playingPosition + 1));
            activity.channelNameView.setText(activity.channels.get(activity.playingPosition).getName());
            c.m.a.t.b_2 pBuilder2 = new c.m.a.t.b_2(activity.getApplicationContext());
            pBuilder2.b(new c.g.a.a_2(activity.getApplicationContext()));
            if (!activity.channels.get(activity.playingPosition).getLogo().equals("")) {
                 c.m.a.t picasso2 = pBuilder2.a();
                 c.m.a.x requestCreator2 = CommonUtils.buildRequest(activity.channels.get(activity.playingPosition), picasso2, R.drawable.live_default, R.drawable.live_default);
                requestCreator2.c(activity.channelImageView, null);
            }
            // The channel header and logo are set a second time here using playingPosition, which
            // equals channelPosition at this point.
            DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(activity, 2);
             c.f.a.b.r0.p defaultExtractorsFactory = new c.f.a.b.r0.p();
             DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
            activity.trackSelectionFactory = new c.f.a.b.p0.d_2.d_3();
            Object trackSelectorDefault = c.f.a.b.p0.f_2.f;
           activity.player = ExoPlayerFactory.newSimpleInstance(activity, defaultRenderersFactory, new c.f.a.b.p0.f_2(c.f.a.b.p0.f_2.c_2.G, activity.trackSelectionFactory), defaultLoadControl, defaultExtractorsFactory);
            activity.playerView.setPlayer(activity.player);
            // adaptive streams get the token appended
            if (url.contains("abr")) {
                url = CommonUtils.newBuilder(url).append(activity.token).toString();
            }
            c.f.a.b.n0.b0 mediaSource = activity.buildMediaSource(Uri.parse(activity.resolveUrl(url)), licenceUrl, userAgent);
            // Play-when-ready is set before prepare, so playback begins as soon as the player is
            // ready.
            activity.player.setPlayWhenReady(true);
            activity.player.prepare(mediaSource, false, false);
            // The listener is added after prepare; the ready and error states are delivered later
            // through callbacks.
            activity.player.addListener(new LiveTvPlayerListener2(activity));
            // EPG is requested only when the connection check passes; otherwise the program lines
            // keep their previous text.
            if (c.f.a.d.a_2.d0(activity.getApplicationContext())) {
                SamClient.getInstance().create(SamInterface.class).doGetEpg(activity.token, activity.channels.get(activity.channelPosition).getId()).J(new EpgCallback(activity));
            }
        }
    }
}
