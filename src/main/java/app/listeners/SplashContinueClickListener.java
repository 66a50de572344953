/*
 * Continue button on the splash screen: opens MainActivity when a token is present and
 * RegisterActivity when it is null, then finishes SplashActivity. It makes the same choice that
 * SplashCompletionListener makes when playback ends.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.MainActivity;
import com.teltelio.sat.samproplus.RegisterActivity;
import com.teltelio.sat.samproplus.SplashActivity;

public final class SplashContinueClickListener implements View.OnClickListener {
    public final SplashActivity activity;

    public SplashContinueClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(
                (activity.token != null)
                        ? new Intent(activity, MainActivity.class)
                        : new Intent(activity, RegisterActivity.class)
        );
        activity.finish();
    }
}
