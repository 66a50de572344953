/*
 * Saves the parental toggle's state as the PARENTAL_ENABLED boolean in the activity's preferences.
 * It relies on activity.prefs having been assigned before the first toggle.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.common.util.CommonUtils;

import com.teltelio.sat.samproplus.ConfigActivity;

public final class ParentalToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ConfigActivity activity;

    public ParentalToggleListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences prefs = this.activity.prefs;

        CommonUtils.putBooleanPreference(prefs, "PARENTAL_ENABLED", isChecked);
    }
}
