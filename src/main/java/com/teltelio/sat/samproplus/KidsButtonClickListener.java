package com.teltelio.sat.samproplus;

import android.content.Intent;
import android.view.View;

/**
 * Opens the kids app, which the parental passcode does not guard.
 */
public final class KidsButtonClickListener implements View.OnClickListener {
    public final SelectAppActivity activity;

    public KidsButtonClickListener(SelectAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MainActivityKids.class));
    }
}
