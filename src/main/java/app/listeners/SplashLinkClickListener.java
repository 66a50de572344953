/*
 * Click handler that closes the splash dialog and opens the given URL in an app that handles
 * ACTION_VIEW, finishing the splash screen once that app has been started.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.SplashActivity;

public final class SplashLinkClickListener implements View.OnClickListener {
    public final SplashActivity activity;
    public final String url;

    public SplashLinkClickListener(SplashActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        activity.dialog.dismiss();
        Uri link = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // resolveActivity returns null when no installed app can handle the link; the splash then
        // stays open, with its dialog already dismissed, and shows an alert.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.showAlert(activity.getString(R.string.you_dont_have_a_browser));
        }
    }
}
