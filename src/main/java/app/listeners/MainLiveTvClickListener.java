/*
 * Opens LiveTVActivity from the main screen by means of an explicit intent, leaving MainActivity
 * on the back stack.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.LiveTVActivity;
import com.teltelio.sat.samproplus.MainActivity;

public final class MainLiveTvClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainLiveTvClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intent intent = new Intent(mainActivity, LiveTVActivity.class);
        mainActivity.startActivity(intent);
    }
}
