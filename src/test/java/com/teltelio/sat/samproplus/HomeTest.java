package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import samserver.SamServer;

/** The menu behind the gate: stored values, the ad, the menu buttons and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HostSetup {

    @Before
    public void activated() {
        prefs(true).edit().putString("EXPIRE", "2027-06-30").commit();
    }

    private MainActivity home() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void showsDateAndExpiryAndTheImageAdOpensItsLink() throws Exception {
        SamServer.REQUESTS.clear();
        MainActivity home = home();
        assertEquals(new SimpleDateFormat("EEE dd MMM").format(new Date()), ((TextView) home.findViewById(R.id.date_text)).getText().toString());
        assertEquals("Expires: 2027-06-30", ((TextView) home.findViewById(R.id.expire_date)).getText().toString());
        assertTrue(SamServer.REQUESTS.contains("/media/ad.png"));
        assertNotEquals(R.drawable.pub_img, shadowOf(home.pubImg.getDrawable()).getCreatedFromResId());
        home.pubImg.getOnFocusChangeListener().onFocusChange(home.pubImg, true);
        settle();
        assertTrue(SamServer.REQUESTS.contains("/media/ad_focused.png"));
        home.pubImg.performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(".BrowserActivity", browser.getComponent().getShortClassName());
        assertEquals("http://127.0.0.1:8580/offer.html", browser.getStringExtra("link"));
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        assertEquals("http://127.0.0.1:8580/offer.html", shadowOf(page.webView).getLastLoadedUrl());
        BrowserActivity other = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("link", "file:///etc/hosts")).setup().get();
        assertNull(shadowOf(other.webView).getLastLoadedUrl());
    }

    @Test
    public void videoAdOpensTheAdPlayerAndAMissingAdKeepsThePoster() throws Exception {
        JsonObject pub = SamServer.data().getAsJsonObject("pub");
        pub.addProperty("type", "video");
        try {
            MainActivity home = home();
            home.pubImg.performClick();
            Intent video = shadowOf(home).getNextStartedActivity();
            assertEquals(".VideoPubActivity", video.getComponent().getShortClassName());
            assertEquals(pub.get("link").getAsString(), video.getStringExtra("link"));
            VideoPubActivity ad = Robolectric.buildActivity(VideoPubActivity.class, video).setup().get();
            assertEquals(pub.get("link").getAsString(), shadowOf(ad.videoView).getVideoURIString());
            shadowOf(ad.videoView).getOnCompletionListener().onCompletion(null);
            assertTrue(ad.isFinishing());

            pub.addProperty("image", "");
            MainActivity noAd = home();
            assertEquals(R.drawable.pub_img, shadowOf(noAd.pubImg.getDrawable()).getCreatedFromResId());
            noAd.pubImg.performClick();
            assertNull(shadowOf(noAd).getNextStartedActivity());
        } finally {
            pub.addProperty("type", "image");
            pub.addProperty("image", "http://127.0.0.1:8580/media/ad.png");
        }
    }

    @Test
    public void eachMenuButtonStartsItsScreen() throws Exception {
        MainActivity home = home();
        int[] buttons = {R.id.live_img, R.id.movies_img, R.id.series_img, R.id.sports_img, R.id.quran_img, R.id.config_img};
        String[] screens = {".LiveTVActivity", ".MoviesActivity", ".SeriesActivity", ".LiveTVSActivity", ".QuranActivity", ".ConfigActivity"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], started(home));
        }
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainActivity home = home();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.exit_msg), ((TextView) exit.findViewById(R.id.alert_msg)).getText().toString());
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_validate).performClick();
        assertTrue(home.isFinishing());
    }
}
