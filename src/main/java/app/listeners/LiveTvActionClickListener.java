/*
 * Click handler that asks the live TV activity passed in at construction to toggle its panel, by
 * calling its togglePanel method.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVActivity;

public final class LiveTvActionClickListener implements View.OnClickListener {
    public final LiveTVActivity activity;

    public LiveTvActionClickListener(LiveTVActivity liveTVActivity) {
        this.activity = liveTVActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        activity.togglePanel();
    }
}
