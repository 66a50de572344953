/*
 * A shared single instance, INSTANCE, whose onClick reads SplashActivity.DEFAULT_VALUE into a
 * local variable and does nothing else.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.SplashActivity;

public final class SplashClickListener implements View.OnClickListener {
    public static final SplashClickListener INSTANCE = new SplashClickListener();

    @Override
    public final void onClick(View view) {
        int min = SplashActivity.DEFAULT_VALUE;
    }
}
