package com.teltelio.sat.samproplus;

import android.view.View;

/**
 * Closes the app chooser's passcode dialog.
 */
public final class CodeCancelClickListener implements View.OnClickListener {
    public final SelectAppActivity activity;

    public CodeCancelClickListener(SelectAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
    }
}
