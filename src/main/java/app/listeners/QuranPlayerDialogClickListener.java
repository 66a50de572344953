/*
 * Click handler that dismisses the QuranPlayerActivity dialog; the dialog field must already be
 * set when the view is clicked.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.QuranPlayerActivity;

public final class QuranPlayerDialogClickListener implements View.OnClickListener {
    public final QuranPlayerActivity activity;

    public QuranPlayerDialogClickListener(QuranPlayerActivity quranPlayerActivity) {
        this.activity = quranPlayerActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        activity.dialog.dismiss();
    }
}
