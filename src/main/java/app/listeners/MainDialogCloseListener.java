/*
 * Closes the main screen's dialog through the activity's dialog field when the view is clicked.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.MainActivity;

public final class MainDialogCloseListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainDialogCloseListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.dialog.dismiss();
    }
}
