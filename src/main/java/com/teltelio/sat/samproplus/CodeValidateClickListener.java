package com.teltelio.sat.samproplus;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Checks the passcode dialog: a new code must be typed twice alike and is stored; an existing one
 * must match. Either opens the main app; a mismatch is told in the dialog.
 */
public final class CodeValidateClickListener implements View.OnClickListener {
    public final SelectAppActivity activity;
    public final Boolean setup;
    public final EditText codeInput, codeConfirmInput;

    public CodeValidateClickListener(SelectAppActivity activity, Boolean setup, EditText codeInput, EditText codeConfirmInput) {
        this.activity = activity;
        this.setup = setup;
        this.codeInput = codeInput;
        this.codeConfirmInput = codeConfirmInput;
    }

    @Override
    public void onClick(View view) {
        String code = codeInput.getText().toString();
        TextView message = activity.dialog.findViewById(R.id.alert_msg_title);
        if (setup) {
            if (code.isEmpty() || !code.equals(codeConfirmInput.getText().toString())) {
                message.setText("The two codes differ");
                return;
            }
            activity.prefs.edit().putString("PASSCODE", code).apply();
            activity.passcode = code;
        } else if (!code.equals(activity.passcode)) {
            message.setText("Wrong passcode");
            return;
        }
        activity.dialog.dismiss();
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
