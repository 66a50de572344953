/*
 * Click handler that closes the QuranActivity's current dialog; the dialog field must be set
 * before any click can reach it.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.QuranActivity;

public final class QuranDismissClickListener implements View.OnClickListener {
    public final QuranActivity activity;

    public QuranDismissClickListener(QuranActivity quranActivity) {
        this.activity = quranActivity;
    }

    @Override
    public final void onClick(final android.view.View view) {
        activity.dialog.dismiss();
    }
}
