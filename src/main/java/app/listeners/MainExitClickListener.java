/*
 * Finishes MainActivity when the view is clicked, returning to whatever was before it in the back
 * stack.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.MainActivity;

public final class MainExitClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainExitClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.finish();
    }
}
