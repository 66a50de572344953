/*
 * Closes the series screen's current dialog, through the activity's dialog field, on click.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.SeriesActivity;

public final class SeriesDialogCloseListener implements View.OnClickListener {
    public final SeriesActivity activity;

    public SeriesDialogCloseListener(SeriesActivity seriesActivity) {
        this.activity = seriesActivity;
    }

    @Override
    public final void onClick(View view) {
        SeriesActivity seriesActivity = this.activity;
        seriesActivity.dialog.dismiss();
    }
}
