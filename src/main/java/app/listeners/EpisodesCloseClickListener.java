/*
 * Click handler that closes the dialog held by EpisodesActivity; the activity's dialog field must
 * be set before a click arrives.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.EpisodesActivity;

public final class EpisodesCloseClickListener implements View.OnClickListener {
    public final EpisodesActivity activity;

    public EpisodesCloseClickListener(EpisodesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dialog.dismiss();
    }
}
