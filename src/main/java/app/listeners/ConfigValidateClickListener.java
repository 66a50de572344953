/*
 * Opens a confirmation dialog from the config screen. A click hides the config container and renew
 * button, builds a new untitled Dialog from the custom_dialog layout, connects btn_validate to
 * ConfigRegisterClickListener and btn_cancel to ConfigDialogClickListener, shows the dialog, and
 * then adds ConfigDialogDismissListener so that closing it shows the hidden views again.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.common.util.CommonUtils;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.ConfigActivity;

public final class ConfigValidateClickListener implements View.OnClickListener {
    public final ConfigActivity activity;

    public ConfigValidateClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    @Override
    public final void onClick(View view) {
        ConfigActivity configActivity = this.activity;
        configActivity.configContainer.setVisibility(View.INVISIBLE);
        configActivity.renewButton.setVisibility(View.INVISIBLE);
        // Each click creates a new Dialog and overwrites activity.dialog, which the register
        // listener later dismisses through that field.
        configActivity.dialog = new Dialog(configActivity);
        Dialog dialog = configActivity.dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = configActivity.dialog.getWindow();
        // The dialog window's background is set with color value 0 through CommonUtils.
        CommonUtils.setWindowBackgroundColor(0, window);
        configActivity.dialog.setContentView(R.layout.custom_dialog);
        Dialog dialog2 = configActivity.dialog;
        View findViewById = dialog2.findViewById(com.teltelio.sat.samproplus.R.id.btn_validate);
        // Both casts assume custom_dialog holds Button views with these ids; a missing id gives
        // null and the setOnClickListener calls below then throw.
        Button button = (Button) findViewById;
        Dialog dialog3 = configActivity.dialog;
        View findViewById2 = dialog3.findViewById(com.teltelio.sat.samproplus.R.id.btn_cancel);
        Button button2 = (Button) findViewById2;
        button.setOnClickListener(new ConfigRegisterClickListener(configActivity));
        button2.setOnClickListener(new ConfigDialogClickListener(configActivity));
        Dialog dialog4 = configActivity.dialog;
        dialog4.show();
        Dialog dialog5 = configActivity.dialog;
        ConfigDialogDismissListener listener = new ConfigDialogDismissListener(configActivity);
        // The dismiss listener is added after show but applies to any later dismissal, whether by
        // button, back press or outside touch.
        dialog5.setOnDismissListener(listener);
    }
}
