/*
 * Opens LiveTVSActivity from the main screen by means of an explicit intent, leaving MainActivity
 * on the back stack.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.LiveTVSActivity;
import com.teltelio.sat.samproplus.MainActivity;

public final class MainLiveTvsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainLiveTvsClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intent intent = new Intent(mainActivity, LiveTVSActivity.class);
        mainActivity.startActivity(intent);
    }
}
