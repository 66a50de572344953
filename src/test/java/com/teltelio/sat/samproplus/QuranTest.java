package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import samserver.SamServer;

/** Quran: reciters and their surahs, search, and the player moving through the list. */
@RunWith(RobolectricTestRunner.class)
public class QuranTest extends HostSetup {

    @Before
    public void activated() {
        prefs(true);
    }

    private static QuranActivity quran() throws Exception {
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class).setup().get();
        settle();
        return quran;
    }


    @Test
    public void categoriesAndSurahsAreShownAndFiltered() throws Exception {
        QuranActivity quran = quran();
        assertEquals(2, quran.categoryList.getCount());
        assertEquals(3, quran.surahAdapter.getItemCount());
        ((EditText) quran.findViewById(R.id.edt_search)).setText("baq");
        assertEquals(1, quran.surahAdapter.getItemCount());
        assertEquals("Al-Baqara", quran.surahAdapter.quranItems.get(0).getName());
        quran.categoryList.performItemClick(quran.categoryList, 1, 1);
        settle();
        assertEquals(2, quran.surahAdapter.getItemCount());
        assertEquals("Ya-Sin", quran.surahAdapter.quranItems.get(0).getName());
    }

    @Test
    public void thePlayerPlaysTheChosenSurahAndMovesThroughTheList() throws Exception {
        QuranActivity quran = quran();
        quran.categoryList.performItemClick(quran.categoryList, 1, 1);
        settle();
        Intent play = click(quran, quran.quranGrid, 0);
        assertEquals(0, play.getIntExtra("currentPosition", -1));
        ActivityController<QuranPlayerActivity> controller = Robolectric.buildActivity(QuranPlayerActivity.class, play).setup();
        QuranPlayerActivity player = controller.get();
        settle();
        assertEquals("Ya-Sin", ((TextView) player.findViewById(R.id.surah_name_player)).getText().toString());
        assertEquals(SamServer.host() + "media/r2_036.m4a", player.player.getCurrentMediaItem().playbackProperties.uri.toString());
        player.player.next();
        settle();
        assertEquals("Al-Mulk", player.surahName.getText().toString());
        player.player.previous();
        settle();
        assertEquals("Ya-Sin", player.surahName.getText().toString());
        controller.pause().stop().restart().start().resume();
        assertTrue(player.player.getPlayWhenReady());
        assertEquals("Ya-Sin", player.surahName.getText().toString());
    }
}
