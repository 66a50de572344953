package com.teltelio.sat.samproplus;

import android.view.View;

/**
 * Closes the music screen's no-connection dialog.
 */
public final class MusicCancelClickListener implements View.OnClickListener {
    public final MusicActivity activity;

    public MusicCancelClickListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
    }
}
