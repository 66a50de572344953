/*
 * Dismiss handler that calls dismiss on whatever dialog LiveTVActivity holds in its dialog field
 * when the dismissal fires.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.LiveTVActivity;

public final class LiveTvDismissListener implements DialogInterface.OnDismissListener {
    public final LiveTVActivity activity;

    public LiveTvDismissListener(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface instance) {
        activity.dialog.dismiss();
    }
}
