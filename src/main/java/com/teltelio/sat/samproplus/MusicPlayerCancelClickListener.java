package com.teltelio.sat.samproplus;

import android.view.View;

/**
 * Closes the music player's no-connection dialog.
 */
public final class MusicPlayerCancelClickListener implements View.OnClickListener {
    public final MusicPlayerActivity activity;

    public MusicPlayerCancelClickListener(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
    }
}
