/*
 * Click handler that calls togglePanel on the LiveTVSActivity passed in at construction, whatever
 * view was clicked.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVSActivity;

public final class LiveTvSActionClickListener implements View.OnClickListener {
    public final LiveTVSActivity activity;

    public LiveTvSActionClickListener(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        activity.togglePanel();
    }
}
