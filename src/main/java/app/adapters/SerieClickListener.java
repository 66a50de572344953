/*
 * Starts SerieDetailsActivity from the adapter's context, passing the series id, name and image as
 * the serieId, serieName and serieImg extras.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import app.model.SeriesSummary;

import com.teltelio.sat.samproplus.SerieDetailsActivity;

// Opens the details screen of the clicked series
public final class SerieClickListener implements View.OnClickListener {
    /**
     * Only its context is used, to build the intent and to start the activity.
     */
    public final VodAdapter adapter;
    public final SeriesSummary serie;

    public SerieClickListener(VodAdapter adp, SeriesSummary s) {
        this.adapter = adp;
        this.serie = s;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.context, SerieDetailsActivity.class);
        intent.putExtra("serieId", serie.getId());
        intent.putExtra("serieName", serie.getName());
        intent.putExtra("serieImg", serie.getImage());
        adapter.context.startActivity(intent);
    }
}
