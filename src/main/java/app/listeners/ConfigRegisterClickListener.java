/*
 * Handles the dialog's confirm button: it dismisses the dialog, removes every entry from the
 * "MyPrefs" preferences, and opens RegisterActivity.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.teltelio.sat.samproplus.ConfigActivity;
import com.teltelio.sat.samproplus.RegisterActivity;

public final class ConfigRegisterClickListener implements View.OnClickListener {
    public final ConfigActivity activity;

    public ConfigRegisterClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    @Override
    public final void onClick(View view) {
        ConfigActivity configActivity = this.activity;
        Dialog dialog = configActivity.dialog;
        // Dismissing fires the dialog's dismiss listener, so the hidden config views are shown
        // again before navigation.
        dialog.dismiss();

        // Mode 0 is private mode; the preferences are fetched again and stored in the activity's
        // prefs field, which other listeners such as ParentalToggleListener read.
        configActivity.prefs = configActivity.getSharedPreferences("MyPrefs", 0);
        SharedPreferences sharedPreferences = configActivity.prefs;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // clear removes all keys, not just account ones, and apply writes them asynchronously.
        edit.clear().apply();
        Context applicationContext = configActivity.getApplicationContext();
        configActivity.startActivity(new Intent(applicationContext, RegisterActivity.class));
    }
}
