/*
 * When a dialog is dismissed, this listener also dismisses the dialog stored in the series details
 * activity's dialog field.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.SerieDetailsActivity;

public final class SerieDetailsDismissListener implements DialogInterface.OnDismissListener {
    public final SerieDetailsActivity activity;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SerieDetailsActivity serieDetailsActivity = this.activity;
        // Throws NullPointerException if the activity's dialog field is null at dismissal.
        serieDetailsActivity.dialog.dismiss();
    }

    public SerieDetailsDismissListener(SerieDetailsActivity serieDetailsActivity) {
        this.activity = serieDetailsActivity;
    }
}
