package com.teltelio.sat.samproplus;

import android.view.View;

/**
 * Closes the app chooser's exit dialog.
 */
public final class ExitCancelClickListener implements View.OnClickListener {
    public final SelectAppActivity activity;

    public ExitCancelClickListener(SelectAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
    }
}
