/*
 * Opens SeriesActivity from the main screen by means of an explicit intent, leaving MainActivity
 * on the back stack.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.MainActivity;
import com.teltelio.sat.samproplus.SeriesActivity;

public final class MainSeriesClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainSeriesClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intent intent = new Intent(mainActivity, SeriesActivity.class);
        mainActivity.startActivity(intent);
    }
}
