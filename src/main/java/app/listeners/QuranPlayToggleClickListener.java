/*
 * Click handler that flips the visibility of the Quran player's playback controls: visible
 * controls are hidden and hidden controls are shown.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.QuranPlayerActivity;

public final class QuranPlayToggleClickListener implements View.OnClickListener {
    public final QuranPlayerActivity activity;

    public QuranPlayToggleClickListener(QuranPlayerActivity quranPlayerActivity) {
        this.activity = quranPlayerActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        QuranPlayerActivity quranPlayerActivity = this.activity;
        // Each click reads the current state first, so two clicks bring the controls back to where
        // they started.
        if (quranPlayerActivity.playerView.isControllerVisible()) {
            quranPlayerActivity.playerView.hideController();
        } else {
            quranPlayerActivity.playerView.showController();
        }
    }
}
