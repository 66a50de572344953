package com.teltelio.sat.samproplus;

import android.content.DialogInterface;

/**
 * When the app chooser's exit dialog is dismissed, it dismisses that dialog.
 */
public final class ExitDismissListener implements DialogInterface.OnDismissListener {
    public final SelectAppActivity activity;

    public ExitDismissListener(SelectAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialog.dismiss();
    }
}
