package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import samserver.SamServer;

/** Other versions' screens, each started by its intent, against the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest extends HostSetup {
    private SharedPreferences prefs;

    @Before
    public void activated() {
        prefs = prefs(true);
    }


    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }


    @Test
    public void theChooserOpensKidsFreelyAndTheAppBehindTheParentalPasscode() throws Exception {
        SelectAppActivity chooser = open(SelectAppActivity.class, null);
        chooser.kidsButton.performClick();
        assertEquals(".MainActivityKids", started(chooser));
        chooser.appButton.performClick();
        assertEquals(".MainActivity", started(chooser));

        prefs.edit().putBoolean("PARENTAL_ENABLED", true).commit();
        chooser = open(SelectAppActivity.class, null);
        chooser.appButton.performClick();
        Dialog setup = ShadowDialog.getLatestDialog();
        ((EditText) setup.findViewById(R.id.first_code)).setText("2468");
        ((EditText) setup.findViewById(R.id.second_code)).setText("2460");
        setup.findViewById(R.id.btn_validate_setup).performClick();
        assertTrue(setup.isShowing());
        ((EditText) setup.findViewById(R.id.second_code)).setText("2468");
        setup.findViewById(R.id.btn_validate_setup).performClick();
        assertEquals("2468", prefs.getString("PASSCODE", null));
        assertEquals(".MainActivity", started(chooser));
    }

    @Test
    public void kidsHomeLeadsToTheKidsScreensAndKidsLiveTvPlaysKidsChannels() throws Exception {
        MainActivityKids home = open(MainActivityKids.class, null);
        home.liveButton.performClick();
        assertEquals(".KidsLiveTVActivity", started(home));
        home.moviesButton.performClick();
        assertEquals(".MoviesCatsKidsActivity", started(home));
        home.seriesButton.performClick();
        assertEquals(".SeriesCatsKidsActivity", started(home));

        KidsLiveTVActivity live = open(KidsLiveTVActivity.class, null);
        assertEquals(2, ((ListView) live.findViewById(R.id.live_channels_kids)).getCount());
        assertEquals("Cartoons", ((TextView) live.findViewById(R.id.info_ch_name)).getText().toString());
        playing(live, live.player);
        live.channelListView.performItemClick(live.channelListView, 1, 1);
        assertEquals("Story Time", ((TextView) live.findViewById(R.id.info_ch_name)).getText().toString());
        prefs.edit().putString("TOKEN", "").commit();
        assertEquals(0, open(KidsLiveTVActivity.class, null).channelListView.getCount());
    }

    @Test
    public void kidsMoviesAndSeriesReachTheKidsPlayer() throws Exception {
        MoviesCatsKidsActivity movieCats = open(MoviesCatsKidsActivity.class, null);
        assertEquals(1, movieCats.categories.size());
        Intent movies = click(movieCats, movieCats.catGrid, 0);
        assertEquals("42", movies.getStringExtra("catId"));
        MoviesKidsActivity moviesKids = open(MoviesKidsActivity.class, movies);
        Intent play = click(moviesKids, moviesKids.moviesGrid, 0);
        assertEquals(".KidsVodPlayerActivity", play.getComponent().getShortClassName());
        assertEquals(SamServer.host() + "media/fox.mp4", play.getStringExtra("url"));
        assertEquals("Little Fox", play.getStringExtra("name"));

        SeriesCatsKidsActivity serieCats = open(SeriesCatsKidsActivity.class, null);
        Intent series = click(serieCats, serieCats.catGrid, 0);
        SeriesKidsActivity seriesKids = open(SeriesKidsActivity.class, series);
        Intent episodes = click(seriesKids, seriesKids.seriesGrid, 0);
        assertEquals("521", episodes.getStringExtra("serieId"));
        EpisodesKidsActivity episodesKids = open(EpisodesKidsActivity.class, episodes);
        Intent episode = click(episodesKids, episodesKids.episodesGrid, 0);
        assertEquals(".KidsVodPlayerActivity", episode.getComponent().getShortClassName());
        assertEquals(SamServer.host() + "media/cats_s1e1.mp4", episode.getStringExtra("url"));

        ActivityController<KidsVodPlayerActivity> first = Robolectric.buildActivity(KidsVodPlayerActivity.class, play).setup();
        KidsVodPlayerActivity player = first.get();
        assertEquals(SamServer.host() + "media/fox.mp4", player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        playing(player, player.player);
        player.player.seekTo(2_000);
        first.pause().stop().destroy();
        player = open(KidsVodPlayerActivity.class, play);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_validate_multi).performClick();
        settle();
        playing(player, player.player);
        assertTrue(player.player.getCurrentPosition() >= 2_000);
        assertTrue(!player.isFinishing());
    }

    @Test
    public void musicIsListedFilteredAndPlaysTheChosenSong() throws Exception {
        MusicActivity music = open(MusicActivity.class, null);
        assertEquals(2, music.categoryListView.getCount());
        assertEquals(2, music.musicAdapter.getItemCount());
        ((EditText) music.findViewById(R.id.edt_search)).setText("rain");
        assertEquals(1, music.musicAdapter.getItemCount());
        Intent play = click(music, music.musicGrid, 0);
        MusicPlayerActivity player = open(MusicPlayerActivity.class, play);
        assertEquals("Rain Song", player.nameLabel.getText().toString());
        assertEquals(SamServer.host() + "media/rain.m4a", player.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void liveTvWShowsItsCategoriesAndPlaysItsChannel() throws Exception {
        LiveTVWActivity live = open(LiveTVWActivity.class, null);
        assertEquals(1, live.categoryList.getCount());
        assertEquals(1, live.channelList.getCount());
        assertEquals("World One", ((TextView) live.findViewById(R.id.info_ch_name)).getText().toString());
        playing(live, live.player);
    }
}
