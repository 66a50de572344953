package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Live TV and sports live TV against the server stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest extends HostSetup {

    @Before
    public void activated() {
        prefs(true);
    }


    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) throws Exception {
        list.performItemClick(list, position, position);
        settle();
    }

    /** A horizontal fling across the view, by dx pixels. */
    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
    }

    @Test
    public void showsCategoriesAndPlaysTheFirstChannelWithItsGuide() throws Exception {
        LiveTVActivity live = open(LiveTVActivity.class, null);
        assertEquals(3, live.categoryList.getCount());
        assertEquals(3, live.channelList.getCount());
        assertEquals("1", text(live, R.id.ch_num));
        assertEquals("News One", text(live, R.id.info_ch_name));
        playing(live, live.player);
        assertTrue(text(live, R.id.first_program_epg).endsWith(": Morning News"));
        assertTrue(text(live, R.id.second_program_epg).endsWith(": Weather"));
    }

    @Test
    public void choosingAChannelPlaysItAndTheKeysMoveThroughTheList() throws Exception {
        LiveTVActivity live = open(LiveTVActivity.class, null);
        click(live.channelList, 1);
        playing(live, live.player);
        assertEquals("2", text(live, R.id.ch_num));
        assertEquals("News Two", text(live, R.id.info_ch_name));
        assertEquals(live.getString(R.string.no_program), text(live, R.id.first_program_epg));
        assertEquals(View.GONE, live.findViewById(R.id.panel).getVisibility());

        live.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        assertEquals("World News", text(live, R.id.info_ch_name));
        playing(live, live.player);
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        assertEquals("News One", text(live, R.id.info_ch_name));
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
        assertEquals("World News", text(live, R.id.info_ch_name));
        swipe(live.playerView, -400);
        assertEquals("News One", text(live, R.id.info_ch_name));
        swipe(live.playerView, 400);
        assertEquals("World News", text(live, R.id.info_ch_name));
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        assertEquals(View.VISIBLE, live.findViewById(R.id.panel).getVisibility());
        live.onBackPressed();
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
        assertEquals("News One", text(live, R.id.info_ch_name));
    }

    @Test
    public void comingBackAfterHomePlaysTheChannelAgain() throws Exception {
        ActivityController<LiveTVActivity> controller = Robolectric.buildActivity(LiveTVActivity.class).setup();
        settle();
        LiveTVActivity live = controller.get();
        playing(live, live.player);
        controller.pause().stop().restart().start().resume();
        playing(live, live.player);
        assertEquals("News One", text(live, R.id.info_ch_name));
    }

    @Test
    public void aCategoryWithoutChannelsShowsAnEmptyList() throws Exception {
        LiveTVActivity live = open(LiveTVActivity.class, null);
        click(live.categoryList, 2);
        assertEquals(0, live.channelList.getCount());
        assertEquals(2, live.categoryAdapter.selectedPosition);
        assertEquals("News One", text(live, R.id.info_ch_name));
    }

    @Test
    public void deepLinkOpensItsCategoryAndChannelAndBackGoesHome() throws Exception {
        Intent link = new Intent().putExtra("catId", "2").putExtra("chId", "1").putExtra("intent", true);
        LiveTVActivity live = open(LiveTVActivity.class, link);
        assertEquals("Movie Channel", text(live, R.id.info_ch_name));
        assertEquals(1, live.categoryAdapter.selectedPosition);
        playing(live, live.player);
        assertTrue(text(live, R.id.first_program_epg).endsWith(": Feature Film"));
        live.findViewById(R.id.panel).setVisibility(View.GONE);
        live.onBackPressed();
        assertEquals(".MainActivity", shadowOf(live).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void aLinkWithoutAChannelOrBeyondTheListsOpensACategoryWithoutPlayingTheLink() throws Exception {
        LiveTVActivity live = open(LiveTVActivity.class, new Intent().putExtra("catId", "2").putExtra("intent", true));
        assertEquals(1, live.channelList.getCount());
        assertEquals("Movie Channel", text(live, R.id.info_ch_name));
        assertNull(live.player);
        live = open(LiveTVActivity.class, new Intent().putExtra("catId", "2").putExtra("chId", "5").putExtra("intent", true));
        assertEquals(1, live.channelList.getCount());
        assertNull(live.player);
        live = open(LiveTVActivity.class, new Intent().putExtra("catId", "2").putExtra("chId", "abc").putExtra("intent", true));
        assertNull(live.player);
        live = open(LiveTVActivity.class, new Intent().putExtra("catId", "9").putExtra("chId", "1").putExtra("intent", true));
        assertEquals(3, live.channelList.getCount());
        assertEquals("News One", text(live, R.id.info_ch_name));
    }

    @Test
    public void sportsShowsItsOwnCategoriesAndChannels() throws Exception {
        LiveTVSActivity sports = open(LiveTVSActivity.class, null);
        assertEquals(2, sports.categoryList.getCount());
        assertEquals(2, sports.channelList.getCount());
        assertEquals("Football One", text(sports, R.id.info_ch_name));
        playing(sports, sports.player);
        click(sports.categoryList, 1);
        assertEquals(1, sports.channelList.getCount());
        click(sports.channelList, 0);
        assertEquals("Tennis Live", text(sports, R.id.info_ch_name));
        playing(sports, sports.player);
        sports = open(LiveTVSActivity.class, new Intent().putExtra("catId", "0").putExtra("chId", "1"));
        assertEquals("Football One", text(sports, R.id.info_ch_name));
    }
}
