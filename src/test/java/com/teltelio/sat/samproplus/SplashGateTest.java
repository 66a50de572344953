package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashGateTest extends HostSetup {

    private Intent introEnds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        VideoView intro = splash.findViewById(R.id.video_view);
        shadowOf(intro).getOnCompletionListener().onCompletion(null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenTheIntroLeadsToActivation() {
        assertEquals(RegisterActivity.class.getName(), introEnds().getComponent().getClassName());
    }

    @Test
    public void withStoredTokenTheIntroLeadsToTheMenu() {
        prefs(true);
        assertEquals(MainActivity.class.getName(), introEnds().getComponent().getClassName());
    }
}
