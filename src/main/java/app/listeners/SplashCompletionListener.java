/*
 * When the splash media finishes playing, opens MainActivity if SplashActivity has a token and
 * RegisterActivity if it does not. The splash is then finished, so Back does not return to it.
 * Only a null token leads to registration.
 */
package app.listeners;

import android.content.Intent;
import android.media.MediaPlayer;

import com.teltelio.sat.samproplus.MainActivity;
import com.teltelio.sat.samproplus.RegisterActivity;
import com.teltelio.sat.samproplus.SplashActivity;

public final class SplashCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SplashActivity activity;

    public SplashCompletionListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        activity.startActivity(
                    (activity.token != null)
                            ? new Intent(activity, MainActivity.class)
                            : new Intent(activity, RegisterActivity.class)
            );
            activity.finish();
    }
}
