/*
 * Dismiss handler that calls dismiss on whatever dialog EpisodesActivity holds in its dialog field
 * at the moment of the dismissal.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.EpisodesActivity;

public final class EpisodesDismissListener implements DialogInterface.OnDismissListener {
    public final EpisodesActivity activity;

    public EpisodesDismissListener(EpisodesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface instance) {
        activity.dialog.dismiss();
    }
}
