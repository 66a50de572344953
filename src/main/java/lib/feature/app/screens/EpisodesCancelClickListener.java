package lib.feature.app.screens;

import android.view.View;

import com.teltelio.sat.samproplus.EpisodesKidsActivity;

/**
 * Closes the kids episode screen's no-connection dialog.
 */
public final class EpisodesCancelClickListener implements View.OnClickListener {
    public final EpisodesKidsActivity activity;

    public EpisodesCancelClickListener(EpisodesKidsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.noConnectionDialog.dismiss();
    }
}
