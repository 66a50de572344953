/*
 * Runnable that records a chosen category on a LiveTVActivity, resets the channel index to 0 and
 * redraws the category list with the new highlight.
 */
package app.listeners;

import com.teltelio.sat.samproplus.LiveTVActivity;

import app.adapters.LiveCategoryAdapter;

public final class LiveTvSelectRunnable implements java.lang.Runnable {
    public final LiveTVActivity activity;
    public final int position;

    public LiveTvSelectRunnable(LiveTVActivity liveTVActivity, int i) {
        this.activity = liveTVActivity;
        this.position = i;
    }

    @Override
    public final void run() {
        LiveTVActivity liveTVActivity = this.activity;
        int i = this.position;
        liveTVActivity.selectedCategory = i;
        // Channel indexes only make sense within one category, so the index restarts at the first
        // channel, e.g. position 2 gives selectedCategory 2 and channelIndex 0.
        liveTVActivity.channelIndex = 0;
        LiveCategoryAdapter categoryAdapter = liveTVActivity.categoryAdapter;
        categoryAdapter.selectedPosition = i;
        categoryAdapter.notifyDataSetChanged();
    }
}
