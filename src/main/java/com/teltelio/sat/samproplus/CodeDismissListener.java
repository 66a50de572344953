package com.teltelio.sat.samproplus;

import android.content.DialogInterface;

/**
 * The passcode dialog's shared dismiss listener; closing the dialog leaves the chooser as it is.
 */
public final class CodeDismissListener implements DialogInterface.OnDismissListener {
    public static final CodeDismissListener INSTANCE = new CodeDismissListener();

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
