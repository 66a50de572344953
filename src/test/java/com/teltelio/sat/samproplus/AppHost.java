package com.teltelio.sat.samproplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host: starts the app as Android would (Application, then the launcher, or the deep link in
 * -Duri=...; -Dtoken=... tries it behind the licence gate; -Dcode=... tries an activation), follows each screen the app starts and prints what it shows. Run by ./start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost extends HostSetup {

    @Test
    public void run() throws Exception {
        String uri = System.getProperty("uri", "");
        String token = System.getProperty("token", "");
        if (!token.isEmpty()) {
            // a try behind the licence gate: the token stands where an activation would have put it
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("TOKEN", token).commit();
        }
        Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClassName("com.teltelio.sat.samproplus", SplashActivity.class.getName());
        for (int screen = 0; intent != null && screen < 6; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            print(activity);
            String code = System.getProperty("code", "");
            if (activity instanceof RegisterActivity && !code.isEmpty()) {
                System.out.println("  (activation code " + code + " entered, Activate pressed)");
                ((EditText) activity.findViewById(R.id.edit_code)).setText(code);
                activity.findViewById(R.id.btn_activate).performClick();
                settle();
                print(activity);
            }
            Intent next = nextScreen(activity);
            if (next == null && activity instanceof SplashActivity && !activity.isFinishing()) {
                System.out.println("  (the intro video ends)");
                shadowOf((VideoView) activity.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
                next = nextScreen(activity);
            }
            intent = next;
        }
    }

    /** The last screen of the app that the activity started; system screens are only named. */
    static Intent nextScreen(Activity activity) {
        Intent screen = null;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() == null) {
                System.out.println("  asks the system for: " + started.getAction());
            } else {
                screen = started;
            }
        }
        return screen;
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            dump(dialog.getWindow().getDecorView(), "    ");
        }
    }

    static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof PlayerView && ((PlayerView) view).getPlayer() != null) {
            Player player = ((PlayerView) view).getPlayer();
            String[] states = {"", "idle", "buffering", "ready", "ended"};
            System.out.println(indent + id + ": player " + states[player.getPlaybackState()] + (player.isPlaying() ? ", playing" : ""));
        } else if (view instanceof VideoView && id != null) {
            System.out.println(indent + id + ": video");
        } else if (view instanceof TextView && id != null) {
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        } else if (view instanceof AbsListView && id != null) {
            System.out.println(indent + id + ": list of " + ((AbsListView) view).getCount());
        } else if (view instanceof RecyclerView && id != null && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(indent + id + ": grid of " + ((RecyclerView) view).getAdapter().getItemCount());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
