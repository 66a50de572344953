package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import samserver.SamServer;

/** The licence gate: activation and restore against the licence server, and the maintenance notice. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends HostSetup {
    private static final String REFUSAL = "This activation code is not valid for this device.";

    private RegisterActivity press(String code, int button) throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edit_code)).setText(code);
        register.findViewById(button).performClick();
        settle();
        return register;
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString() : null;
    }

    @Test
    public void refusedActivationShowsTheServersMessageAndStoresNothing() throws Exception {
        RegisterActivity register = press("123456", R.id.btn_activate);
        assertEquals(REFUSAL, alert());
        assertFalse(register.isFinishing());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(register.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("TOKEN", null));
        assertEquals(View.GONE, register.loadingGif.getVisibility());
    }

    @Test
    public void emptyCodeSendsNothing() throws Exception {
        RegisterActivity register = press("", R.id.btn_activate);
        assertNull(alert());
        assertEquals(View.GONE, register.loadingGif.getVisibility());
    }

    @Test
    public void refusedRestoreShowsTheServersMessage() throws Exception {
        RegisterActivity register = press("", R.id.btn_restore);
        assertEquals(REFUSAL, alert());
        assertTrue(register.restoreButton.isClickable());
        assertNull(register.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("TOKEN", null));
    }

    @Test
    public void maintenanceNoticeStopsTheIntro() throws Exception {
        JsonObject maintenance = SamServer.data().getAsJsonObject("maintenance");
        maintenance.addProperty("status", "1");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            settle();
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals("Maintenance", ((TextView) notice.findViewById(R.id.alert_msg_title)).getText().toString());
            assertEquals(maintenance.get("description").getAsString(), ((TextView) notice.findViewById(R.id.alert_description)).getText().toString());
            assertFalse(shadowOf(notice).isCancelable());
            assertEquals(View.GONE, splash.skipButton.getVisibility());
        } finally {
            maintenance.addProperty("status", "0");
        }
    }
}
