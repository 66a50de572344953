package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashGateTest extends HostSetup {

    private Intent introEnds() {
        return introEnds(null);
    }

    private Intent introEnds(Intent start) {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, start).setup();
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

    @Test
    public void aLinkWithoutTypeAndIdFallsThroughToTheIntro() {
        prefs(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://samproplus/live"));
        assertEquals(MainActivity.class.getName(), introEnds(link).getComponent().getClassName());
    }
}
