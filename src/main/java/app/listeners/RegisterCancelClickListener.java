/*
 * Closes the registration activity's dialog on click by calling dismiss on the dialog stored in
 * that activity.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.RegisterActivity;

public final class RegisterCancelClickListener implements View.OnClickListener {
    public final RegisterActivity activity;

    @Override
    public final void onClick(android.view.View view) {
        RegisterActivity registerActivity = this.activity;
        // Throws NullPointerException if the activity's dialog field is null when clicked.
        registerActivity.dialog.dismiss();
    }

    public RegisterCancelClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }
}
