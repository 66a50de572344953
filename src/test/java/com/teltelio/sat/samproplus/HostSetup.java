package com.teltelio.sat.samproplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.squareup.picasso.Picasso;
import com.teltelio.sat.samproplus.app.MyApplication;
import com.teltelio.sat.samproplus.utils.SamClient;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;

import samserver.SamServer;

/**
 * The server stand-in, and what a device gives the app and Robolectric does not: a signing certificate on the installed
 * package, and a fresh process (the app's singletons) for every run.
 */
@Config(sdk = 35)
public abstract class HostSetup {

    @Before
    public void installSignedPackage() throws Exception {
        SamServer.start(Paths.get("stubs/server/data.json"));
        // media files play as a one-second clip, as Robolectric does not decode them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the launcher's class loads the native library in a real process, before any other screen
        Class.forName(SplashActivity.class.getName(), true, SplashActivity.class.getClassLoader());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
    }

    /**
     * Lets the app's network calls answer and their callbacks run on the main thread: until the
     * server stand-in has had no new request for half a second (five seconds at most).
     */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0, seen = -1; i < 100 && quiet < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = SamServer.REQUESTS.size() == seen ? quiet + 1 : 0;
            seen = SamServer.REQUESTS.size();
        }
    }

    /** Lets the screen's player load (five seconds at most): it is ready, and the error message, where the screen has one, hidden. */
    public static void playing(Activity screen, Player player) throws InterruptedException {
        for (int i = 0; i < 100 && player.getPlaybackState() != Player.STATE_READY; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        View error = screen.findViewById(R.id.error_message);
        if (error != null) {
            assertEquals(View.GONE, error.getVisibility());
        }
    }

    /** The app's preferences; with a token stored, as behind the licence gate. */
    public static SharedPreferences prefs(boolean activated) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if (activated) {
            prefs.edit().putString("TOKEN", "t0k3n").commit();
        }
        return prefs;
    }

    /** Starts a screen with the intent and lets its requests answer. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Lays the grid out, clicks its item and returns the screen this starts. */
    public static Intent click(Activity activity, RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void endProcess() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        MyApplication.instance = null;
        SamClient.retrofit = null;
    }
}
