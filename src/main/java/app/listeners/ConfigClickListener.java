/*
 * Opens the configuration screen on click by building an explicit intent from the held main
 * activity to ConfigActivity and starting it.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.ConfigActivity;
import com.teltelio.sat.samproplus.MainActivity;

import java.util.Objects;

public final class ConfigClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(android.view.View view) {
        MainActivity mainActivity = this.activity;
        // Throws NullPointerException if the listener was built with a null activity, before that
        // activity is used as the intent's context.
        Objects.requireNonNull(mainActivity);
         Intent intent = new Intent(mainActivity, ConfigActivity.class);
         mainActivity.startActivity(intent);
    }

    public ConfigClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
