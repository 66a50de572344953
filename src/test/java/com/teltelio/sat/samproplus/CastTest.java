package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import samserver.SamServer;

/** Casting the playing channel or movie to the TV that discovery finds, controlling it, and stopping. */
@RunWith(RobolectricTestRunner.class)
public class CastTest extends HostSetup {
    private ConnectableDevice tv;

    @Before
    public void activated() {
        prefs(true);
    }

    /** Presses the cast button and picks the first device the picker lists. */
    private void castFrom(Activity activity) throws Exception {
        activity.findViewById(R.id.btn_cast).performClick();
        ListView devices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        devices.performItemClick(devices, 0, 0);
        settle();
        tv = DiscoveryManager.getInstance().getAllDevices().get("standin-tv");
    }

    @Test
    public void aChannelIsCastWithItsNameAndStoppingPlaysItHereAgain() throws Exception {
        LiveTVActivity live = Robolectric.buildActivity(LiveTVActivity.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, live.castButton.getVisibility());
        castFrom(live);
        assertEquals(SamServer.host() + "media/news1.m3u8", tv.media.url);
        assertEquals("News One", tv.media.title);
        assertEquals(SamServer.host() + "media/channel.png", tv.media.icon);
        assertNull(live.player);
        assertEquals(View.VISIBLE, live.findViewById(R.id.cast_container).getVisibility());
        assertEquals("News One", ((TextView) live.findViewById(R.id.cast_ch_name)).getText().toString());
        assertTrue(live.prefs.getBoolean("CAST", false));

        live.findViewById(R.id.btn_close).performClick();
        assertNull(tv.media);
        assertEquals(View.GONE, live.findViewById(R.id.cast_container).getVisibility());
        assertNotNull(live.player);
    }

    @Test
    public void stoppingAKidsCastPlaysTheChannelChosenBeforeIt() throws Exception {
        KidsLiveTVActivity kids = open(KidsLiveTVActivity.class, null);
        kids.channelListView.performItemClick(kids.channelListView, 1, 1);
        castFrom(kids);
        assertEquals("Story Time", tv.media.title);
        kids.findViewById(R.id.btn_close).performClick();
        assertEquals("Story Time", ((TextView) kids.findViewById(R.id.info_ch_name)).getText().toString());
    }

    @Test
    public void aMovieIsCastAndTheRemoteIsPausedSeekedAndStopped() throws Exception {
        Intent play = new Intent().putExtra("url", SamServer.host() + "media/chase.mp4").putExtra("name", "Desert Chase")
                .putExtra("cover", "").putExtra("licenceUrl", "").putExtra("userAgent", "SamProPlus");
        VodPlayerActivity vod = Robolectric.buildActivity(VodPlayerActivity.class, play).setup().get();
        settle();
        vod.player.seekTo(30_000);
        castFrom(vod);
        assertEquals(SamServer.host() + "media/chase.mp4", tv.media.url);
        assertEquals("video/mp4", tv.media.mimeType);
        assertEquals("Desert Chase", tv.media.title);
        assertEquals(30_000, tv.position);
        assertEquals("Desert Chase", ((TextView) vod.findViewById(R.id.cast_vod_name)).getText().toString());

        vod.findViewById(R.id.exo_pause_vod).performClick();
        assertTrue(!tv.playing);
        vod.findViewById(R.id.exo_play_vod).performClick();
        assertTrue(tv.playing);
        vod.findViewById(R.id.exo_ffwd_vod).performClick();
        assertEquals(40_000, tv.position);
        vod.findViewById(R.id.exo_rew_vod).performClick();
        assertEquals(30_000, tv.position);

        vod.findViewById(R.id.btn_close).performClick();
        assertNull(tv.media);
        assertEquals(View.GONE, vod.findViewById(R.id.cast_container).getVisibility());
        assertNotNull(vod.player);
    }
}
