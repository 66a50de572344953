/*
 * Closes the dialog that the series details screen currently holds in its dialog field, on click.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.SerieDetailsActivity;

public final class SeriesDetailsDismissListener implements View.OnClickListener {
    public final SerieDetailsActivity activity;

    public SeriesDetailsDismissListener(SerieDetailsActivity serieDetailsActivity) {
        this.activity = serieDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        SerieDetailsActivity serieDetailsActivity = this.activity;
        serieDetailsActivity.dialog.dismiss();
    }
}
