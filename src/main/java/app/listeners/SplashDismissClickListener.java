/*
 * Click handler that dismisses the SplashActivity's current dialog; the dialog field must be set
 * before the click arrives.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.SplashActivity;

public final class SplashDismissClickListener implements View.OnClickListener {
    public final SplashActivity activity;

    public SplashDismissClickListener(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        activity.dialog.dismiss();
    }
}
