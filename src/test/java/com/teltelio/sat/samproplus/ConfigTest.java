package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Configuration: the activation's stored values, the parental switch and renewal. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends HostSetup {
    private SharedPreferences prefs;

    @Before
    public void activated() {
        prefs = prefs(true);
        prefs.edit().putString("CODE", "123456").putString("EXPIRE", "2027-06-30")
                .putString("MACWIFI", "02:00:00:00:00:0A").putString("MACETH", "02:00:00:00:00:0B").commit();
    }

    @Test
    public void showsTheStoredActivationAndStoresTheParentalSwitch() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertEquals("123456", config.txtCode.getText().toString());
        assertEquals("02:00:00:00:00:0A", config.txtMacWifi.getText().toString());
        assertEquals("02:00:00:00:00:0B", config.txtMacEth.getText().toString());
        assertEquals("2027-06-30", config.txtExpire.getText().toString());
        assertFalse(config.parentalSwitch.isChecked());
        config.parentalSwitch.performClick();
        assertTrue(prefs.getBoolean("PARENTAL_ENABLED", false));
        assertTrue(Robolectric.buildActivity(ConfigActivity.class).setup().get().parentalSwitch.isChecked());
    }

    @Test
    public void renewAsksFirstThenClearsTheActivation() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        config.renewButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, config.configContainer.getVisibility());
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, config.configContainer.getVisibility());
        assertEquals("t0k3n", prefs.getString("TOKEN", null));

        config.renewButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_validate).performClick();
        assertNull(prefs.getString("TOKEN", null));
        assertNull(prefs.getString("CODE", null));
        assertEquals(".RegisterActivity", shadowOf(config).getNextStartedActivity().getComponent().getShortClassName());
    }
}
