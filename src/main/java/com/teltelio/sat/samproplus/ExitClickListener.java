package com.teltelio.sat.samproplus;

import android.view.View;

/**
 * Confirms leaving the app chooser.
 */
public final class ExitClickListener implements View.OnClickListener {
    public final SelectAppActivity activity;

    public ExitClickListener(SelectAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
