/*
 * When the validation dialog closes, for any reason, this makes the config container and the renew
 * button visible again, undoing the hiding done by ConfigValidateClickListener.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;

import com.teltelio.sat.samproplus.ConfigActivity;

public final class ConfigDialogDismissListener implements DialogInterface.OnDismissListener {
    public final ConfigActivity activity;

    public ConfigDialogDismissListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ConfigActivity configActivity = this.activity;
        configActivity.configContainer.setVisibility(View.VISIBLE);
        configActivity.renewButton.setVisibility(View.VISIBLE);
    }
}
