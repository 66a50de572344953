/*
 * Dismiss listener that calls dismiss on the LiveTVSActivity's current dialog when a dialog it is
 * attached to is dismissed.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.LiveTVSActivity;

public final class LiveTvSDismissListener implements DialogInterface.OnDismissListener {
    public final LiveTVSActivity activity;

    public LiveTvSDismissListener(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public final void onDismiss(final android.content.DialogInterface dialogInterface) {
        activity.dialog.dismiss();
    }
}
