/*
 * Click handler on the splash update dialog that closes the dialog, opens UpdateActivity with the
 * update URL and finishes the splash screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.SplashActivity;
import com.teltelio.sat.samproplus.UpdateActivity;

public final class UpdateClickListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final String updateUrl;

    public UpdateClickListener(SplashActivity splashActivity, String str) {
        this.activity = splashActivity;
        this.updateUrl = str;
    }

    @Override
    public final void onClick(final android.view.View view) {
        SplashActivity splashActivity = this.activity;
        String str = this.updateUrl;
        // The dialog is dismissed before the activity finishes, because a dialog still showing
        // when its activity finishes causes a leaked-window error.
        splashActivity.dialog.dismiss();
        Intent intent = new Intent(splashActivity, UpdateActivity.class);
        // UpdateActivity reads the URL from the "urlUpdate" extra, so the key must match on both
        // sides.
        intent.putExtra("urlUpdate", str);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        splashActivity.startActivity(intent);
        // Finishing means Back from the update screen does not return to the splash.
        splashActivity.finish();
    }
}
