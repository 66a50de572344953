/*
 * Dismiss handler with no visible effect: onDismiss only reads SplashActivity.DEFAULT_VALUE into a
 * local. A shared instance is exposed as instance.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.SplashActivity;

public final class SplashNoOpDismissListener implements DialogInterface.OnDismissListener {
    public static final SplashNoOpDismissListener instance = new SplashNoOpDismissListener();

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int NO_VALUE = SplashActivity.DEFAULT_VALUE;
    }
}
