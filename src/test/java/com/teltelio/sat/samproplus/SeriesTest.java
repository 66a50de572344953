package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import samserver.SamServer;

/** Series: categories and search, seasons of a series, episodes of a season and the player. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest extends HostSetup {

    @Before
    public void activated() {
        prefs(true);
    }



    @Test
    public void seriesOfACategoryAreShownAndFiltered() throws Exception {
        SeriesActivity series = open(SeriesActivity.class, null);
        assertEquals(2, series.categoryList.getCount());
        assertEquals(2, series.seriesAdapter.getItemCount());
        ((EditText) series.findViewById(R.id.edt_search_series)).setText("COLD");
        assertEquals(1, series.seriesAdapter.getItemCount());
        assertEquals("Cold Case", series.seriesAdapter.items.get(0).getName());
        series.categoryList.performItemClick(series.categoryList, 1, 1);
        settle();
        assertEquals("Flatmates", series.seriesAdapter.items.get(0).getName());
        Intent chosen = click(series, series.seriesGrid, 0);
        assertEquals("511", chosen.getStringExtra("serieId"));
        SerieDetailsActivity details = open(SerieDetailsActivity.class, chosen);
        assertEquals("Flatmates", ((TextView) details.findViewById(R.id.txt_serie_name)).getText().toString());
    }

    @Test
    public void seasonsOfASeriesLeadToTheirEpisodesAndThePlayer() throws Exception {
        SerieDetailsActivity details = open(SerieDetailsActivity.class, new Intent().putExtra("serieId", "501"));
        assertEquals("City Detectives", ((TextView) details.findViewById(R.id.txt_serie_name)).getText().toString());
        assertEquals(2, details.seasonsList.getAdapter().getItemCount());
        Intent season = click(details, details.seasonsList, 1);
        assertEquals("2", season.getStringExtra("seasonId"));

        EpisodesActivity episodes = open(EpisodesActivity.class, new Intent().putExtra("serieId", "501").putExtra("seasonId", "1"));
        assertEquals(2, episodes.adapter.getItemCount());
        Intent play = click(episodes, episodes.episodesGrid, 0);
        assertEquals(".VodPlayerActivity", play.getComponent().getShortClassName());
        assertEquals(SamServer.host() + "media/det_s1e1.mp4", play.getStringExtra("url"));
    }

    @Test
    public void aSeriesWithoutSeasonsShowsTheNotice() throws Exception {
        SerieDetailsActivity details = open(SerieDetailsActivity.class, new Intent().putExtra("serieId", "502"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(details.getString(R.string.no_connection), ((TextView) notice.findViewById(R.id.alert_msg)).getText().toString());
    }

    @Test
    public void anErrorAnswerEndsTheLoading() throws Exception {
        prefs(false).edit().putString("TOKEN", "").commit();
        assertEquals(View.GONE, open(SeriesActivity.class, null).loadingGif.getVisibility());
    }
}
