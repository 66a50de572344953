package lib.feature.app.screens;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.EpisodesKidsActivity;

/**
 * When the kids episode screen's no-connection dialog is dismissed, it dismisses that dialog.
 */
public final class EpisodesDismissListener implements DialogInterface.OnDismissListener {
    public final EpisodesKidsActivity activity;

    public EpisodesDismissListener(EpisodesKidsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.noConnectionDialog.dismiss();
    }
}
