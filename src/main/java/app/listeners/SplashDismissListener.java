/*
 * Shared, stateless dismiss listener for splash dialogs that only reads
 * SplashActivity.DEFAULT_VALUE into a local.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.SplashActivity;

public final class SplashDismissListener implements DialogInterface.OnDismissListener {
    /**
     * One shared instance is enough because the listener holds no state.
     */
    public static final SplashDismissListener instance = new SplashDismissListener();

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int value = SplashActivity.DEFAULT_VALUE;
    }
}
