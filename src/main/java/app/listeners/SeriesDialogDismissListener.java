/*
 * When a dialog is dismissed, this calls dismiss on whatever dialog the series screen's dialog
 * field holds at that moment.
 */
package app.listeners;

import android.content.DialogInterface;

import com.teltelio.sat.samproplus.SeriesActivity;

public final class SeriesDialogDismissListener implements DialogInterface.OnDismissListener {
    public final SeriesActivity activity;

    public SeriesDialogDismissListener(SeriesActivity seriesActivity) {
        this.activity = seriesActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SeriesActivity seriesActivity = this.activity;
        seriesActivity.dialog.dismiss();
    }
}
