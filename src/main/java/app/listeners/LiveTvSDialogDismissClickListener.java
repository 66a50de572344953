/*
 * Click handler that dismisses the LiveTVSActivity dialog; the dialog field must be set before the
 * view can be clicked.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVSActivity;

public final class LiveTvSDialogDismissClickListener implements View.OnClickListener {
    public final LiveTVSActivity activity;

    public LiveTvSDialogDismissClickListener(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        activity.dialog.dismiss();
    }
}
