/*
 * Click handler that always shows the Quran player's playback controls, whether or not they are
 * already visible; it never hides them.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.QuranPlayerActivity;

public final class QuranPlayerClickListener implements View.OnClickListener {
    public final QuranPlayerActivity activity;

    public QuranPlayerClickListener(QuranPlayerActivity quranPlayerActivity) {
        this.activity = quranPlayerActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        QuranPlayerActivity quranPlayerActivity = this.activity;
        quranPlayerActivity.playerView.showController();
    }
}
