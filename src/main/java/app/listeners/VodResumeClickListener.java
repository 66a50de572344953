/*
 * Click handler for the resume choice on the player dialog that sets the player to play when ready
 * and closes the dialog; the player must already exist.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.VodPlayerActivity;

public final class VodResumeClickListener implements View.OnClickListener {
    public final VodPlayerActivity activity;

    public VodResumeClickListener(VodPlayerActivity vodPlayerActivity) {
        this.activity = vodPlayerActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        VodPlayerActivity vodPlayerActivity = this.activity;
        // The playback position is not changed here, so playback continues from where the player
        // already is.
        vodPlayerActivity.player.setPlayWhenReady(true);
        vodPlayerActivity.dialog.dismiss();
    }
}
