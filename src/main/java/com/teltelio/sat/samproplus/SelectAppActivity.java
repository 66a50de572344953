/*
 * Serves as the start screen that chooses between the main app and the kids app. It offers dialogs
 * for leaving and for entering or setting up a code. onResume reloads the stored passcode and
 * parental-control flag into fields every time and attaches a new main-app button listener, while
 * the kids button listener is set once in onCreate. Button and dismiss handling in every dialog is
 * given to listener classes that receive this activity.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class SelectAppActivity extends Activity {

    public SharedPreferences prefs;
    public ImageButton appButton;
    public ImageButton kidsButton;
    public Boolean parentalEnabled;
    public Dialog dialog;
    public String passcode;

    /**
     * Back never leaves directly; it opens a confirmation dialog whose buttons and dismissal are
     * handled by the exit listeners.
     */
    @Override
    public void onBackPressed() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);

        final Button validate = (Button)dialog.findViewById(R.id.btn_validate);
        Button cancel = (Button)dialog.findViewById(R.id.btn_cancel);
        TextView message = dialog.findViewById(R.id.alert_msg);
        message.setText(R.string.exit_msg);

        validate.setOnClickListener(new ExitClickListener(this));

        cancel.setOnClickListener(new ExitCancelClickListener(this));

        dialog.show();

        dialog.setOnDismissListener(new ExitDismissListener(this));
    }

    /**
     * With setup true, both code fields show, one to choose a code and one to confirm it; false
     * hides the confirmation field and leaves a single entry field. setup must be non-null,
     * because the comparison below unboxes it.
     */
    public void showCodeDialog(String msg, final Boolean setup) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.code_setup);

        final Button validate = (Button) dialog.findViewById(R.id.btn_validate_setup);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel_setup);
        TextView message = dialog.findViewById(R.id.alert_msg_title);
        final EditText codeInput = dialog.findViewById(R.id.first_code);
        final EditText codeConfirmInput = dialog.findViewById(R.id.second_code);

        if (setup == false) {

            // INVISIBLE hides the field but keeps its space in the layout.
            codeConfirmInput.setVisibility(View.INVISIBLE);

        }

        message.setText(msg);

        // Back and touches outside also close the dialog, and each of these triggers the shared
        // dismiss listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        validate.setOnClickListener(new CodeValidateClickListener(this, setup, codeInput, codeConfirmInput));

        cancel.setOnClickListener(new CodeCancelClickListener(this));

        dialog.show();

        dialog.setOnDismissListener(CodeDismissListener.INSTANCE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_app_activity);

        appButton = (ImageButton) findViewById(R.id.btn_samproplus);
        kidsButton = (ImageButton) findViewById(R.id.btn_samkids);

        kidsButton.setOnClickListener(new KidsButtonClickListener(this));

    }

    @Override
    public void onResume() {
        super.onResume();

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // passcode is null when none has been stored; parentalEnabled defaults to false.
        passcode = prefs.getString("PASSCODE", null);

        parentalEnabled = prefs.getBoolean("PARENTAL_ENABLED", false);

        appButton.setOnClickListener(new AppButtonClickListener(this));

    }
}
