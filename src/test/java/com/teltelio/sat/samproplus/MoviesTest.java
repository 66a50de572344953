package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import samserver.SamServer;

/** Movies: categories, search, details, trailer and the VOD player's resume position. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest extends HostSetup {

    @Before
    public void activated() {
        prefs(true);
    }

    private static MovieDetailsActivity details(String vodId) throws Exception {
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class, new Intent().putExtra("vodId", vodId)).setup().get();
        settle();
        return details;
    }

    @Test
    public void categoriesAndMoviesAreShownAndFilteredBySearch() throws Exception {
        MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        settle();
        assertEquals(2, movies.categoryList.getCount());
        assertEquals(2, movies.movieAdapter.getItemCount());
        ((EditText) movies.findViewById(R.id.edt_search)).setText("night");
        assertEquals(1, movies.movieAdapter.getItemCount());
        assertEquals("Night Raid", movies.movieAdapter.movies.get(0).getName());
        ListView categories = movies.categoryList;
        categories.performItemClick(categories, 1, 1);
        settle();
        assertEquals("Quiet Harbour", movies.movieAdapter.movies.get(0).getName());
        Intent open = click(movies, movies.moviesGrid, 0);
        assertEquals("411", open.getStringExtra("vodId"));
        MovieDetailsActivity details = details(open.getStringExtra("vodId"));
        assertEquals("Quiet Harbour", ((TextView) details.findViewById(R.id.txt_vod_name)).getText().toString());
    }

    @Test
    public void anErrorAnswerEndsTheLoading() throws Exception {
        prefs(false).edit().putString("TOKEN", "").commit();
        assertEquals(View.GONE, open(MoviesActivity.class, null).loadingGif.getVisibility());
    }

    @Test
    public void detailsShowTheMovieAndPlayHandsTheStreamToThePlayer() throws Exception {
        MovieDetailsActivity details = details("401");
        assertEquals("Desert Chase", ((TextView) details.findViewById(R.id.txt_vod_name)).getText().toString());
        assertEquals("Action", ((TextView) details.findViewById(R.id.txt_genre)).getText().toString());
        assertEquals("1h 45m", ((TextView) details.findViewById(R.id.txt_duration)).getText().toString());
        assertEquals(2.0f, details.ratingBar.getRating(), 0.01f);
        details.trailerButton.performClick();
        assertEquals("vnd.youtube:ch4s3Tr41l", shadowOf(details).getNextStartedActivity().getDataString());
        details.playButton.performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(".VodPlayerActivity", play.getComponent().getShortClassName());
        assertEquals(SamServer.host() + "media/chase.mp4", play.getStringExtra("url"));
        assertEquals("Desert Chase", play.getStringExtra("name"));
        assertEquals("", play.getStringExtra("licenceUrl"));
        assertEquals("SamProPlus", play.getStringExtra("userAgent"));
    }

    @Test
    public void unknownMovieShowsTheNoConnectionNotice() throws Exception {
        details("999");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_connection),
                ((TextView) notice.findViewById(R.id.alert_msg)).getText().toString());
    }

    @Test
    public void thePlayerSavesThePositionAndOffersToResume() throws Exception {
        Intent play = new Intent().putExtra("url", SamServer.host() + "media/chase.mp4").putExtra("name", "Desert Chase")
                .putExtra("cover", "").putExtra("licenceUrl", "").putExtra("userAgent", "SamProPlus");
        ActivityController<VodPlayerActivity> first = Robolectric.buildActivity(VodPlayerActivity.class, play).setup();
        playing(first.get(), first.get().player);
        assertNull(ShadowDialog.getLatestDialog());
        first.get().player.seekTo(2_000);
        first.pause().stop().destroy();

        ActivityController<VodPlayerActivity> again = Robolectric.buildActivity(VodPlayerActivity.class, play).setup();
        settle();
        VodPlayerActivity player = again.get();
        assertEquals(2_000, player.playbackPosition);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.continue_watching), ((TextView) resume.findViewById(R.id.alert_msg_title)).getText().toString());
        resume.findViewById(R.id.btn_validate_multi).performClick();
        assertTrue(player.player.getPlayWhenReady());
        assertEquals(2_000, player.player.getCurrentPosition());
    }
}
