/*
 * Click handler with no visible effect: onClick only reads SplashActivity.DEFAULT_VALUE into a
 * local. A shared instance is provided in the instance field.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.SplashActivity;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
        int NO_VALUE = SplashActivity.DEFAULT_VALUE;
    }
}
