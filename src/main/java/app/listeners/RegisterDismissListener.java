/*
 * When a dialog is dismissed, this listener also dismisses the dialog stored in the registration
 * activity's dialog field.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.RegisterActivity;

public final class RegisterDismissListener implements DialogInterface.OnDismissListener {

    public final RegisterActivity activity;

    public RegisterDismissListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        RegisterActivity registerActivity = this.activity;
        // Throws NullPointerException if the activity's dialog field is null at dismissal.
        registerActivity.dialog.dismiss();
    }
}
