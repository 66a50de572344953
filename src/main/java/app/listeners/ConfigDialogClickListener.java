/*
 * Dialog button handler on ConfigActivity that shows the config container and the renew button,
 * then dismisses the activity's dialog.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.ConfigActivity;

public final class ConfigDialogClickListener implements View.OnClickListener {
    public final ConfigActivity activity;

    public ConfigDialogClickListener(ConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.configContainer.setVisibility(View.VISIBLE);
        activity.renewButton.setVisibility(View.VISIBLE);
        activity.dialog.dismiss();
    }
}
