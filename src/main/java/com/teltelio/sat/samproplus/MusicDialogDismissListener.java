package com.teltelio.sat.samproplus;

import android.content.DialogInterface;

/**
 * When the music screen's no-connection dialog is dismissed, it dismisses that dialog.
 */
public final class MusicDialogDismissListener implements DialogInterface.OnDismissListener {
    public final MusicActivity activity;

    public MusicDialogDismissListener(MusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialog.dismiss();
    }
}
