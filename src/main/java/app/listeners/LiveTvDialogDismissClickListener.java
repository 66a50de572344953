/*
 * Click handler that closes the live TV activity's current dialog; that dialog must already exist
 * when the click arrives.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.LiveTVActivity;

public final class LiveTvDialogDismissClickListener implements View.OnClickListener {
    public final LiveTVActivity activity;

    public LiveTvDialogDismissClickListener(LiveTVActivity liveTVActivity) {
        this.activity = liveTVActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        activity.dialog.dismiss();
    }
}
