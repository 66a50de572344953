package com.teltelio.sat.samproplus;

import android.content.Intent;
import android.view.View;

/**
 * Opens the main app; with the parental lock on it first asks for the passcode, or for a new one
 * when none is set.
 */
public final class AppButtonClickListener implements View.OnClickListener {
    public final SelectAppActivity activity;

    public AppButtonClickListener(SelectAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.parentalEnabled) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        } else if (activity.passcode == null) {
            activity.showCodeDialog("Choose a parental passcode", true);
        } else {
            activity.showCodeDialog("Enter the parental passcode", false);
        }
    }
}
