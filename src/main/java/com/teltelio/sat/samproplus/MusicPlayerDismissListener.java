package com.teltelio.sat.samproplus;

import android.content.DialogInterface;

/**
 * When the music player's no-connection dialog is dismissed, it dismisses that dialog.
 */
public final class MusicPlayerDismissListener implements DialogInterface.OnDismissListener {
    public final MusicPlayerActivity activity;

    public MusicPlayerDismissListener(MusicPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialog.dismiss();
    }
}
