/*
 * Runnable that makes a category the current one on a LiveTVSActivity and redraws the category
 * list to highlight it.
 */
package app.listeners;

import com.teltelio.sat.samproplus.LiveTVSActivity;

import app.adapters.LiveCategoryAdapter;

public final class LiveTvSResetRunnable implements java.lang.Runnable {
    public final LiveTVSActivity activity;
    public final int position;

    public LiveTvSResetRunnable(LiveTVSActivity liveTVSActivity, int i) {
        this.activity = liveTVSActivity;
        this.position = i;
    }

    @Override
    public final void run() {
        LiveTVSActivity liveTVSActivity = this.activity;
        int i = this.position;
        // The channel index goes back to 0 because the earlier index belonged to the previous
        // category's channel list; for example, position 3 gives categoryIndex 3 and channelIndex
        // 0.
        liveTVSActivity.categoryIndex = i;
        liveTVSActivity.channelIndex = 0;
        LiveCategoryAdapter categoryAdapter = liveTVSActivity.categoryAdapter;
        categoryAdapter.selectedPosition = i;
        // The adapter redraws its rows so that the highlight moves to selectedPosition.
        categoryAdapter.notifyDataSetChanged();
    }
}
