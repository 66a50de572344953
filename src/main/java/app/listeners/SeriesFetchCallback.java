/*
 * Retrofit callback for a series list request that hands a non-null list to
 * SeriesActivity.showSeries and shows a no-connection alert otherwise.
 */
package app.listeners;

import android.view.View;

import app.model.SeriesSummary;
import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.SeriesActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesFetchCallback implements Callback<List<SeriesSummary>> {

    public final SeriesActivity activity;

    public SeriesFetchCallback(SeriesActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResponse(Call<List<SeriesSummary>> call, Response<List<SeriesSummary>> response) {
        List<SeriesSummary> seriesList = response.body();

        // A null body, as Retrofit returns for a non-successful HTTP status, goes to the alert
        // branch.
        if (seriesList != null) {
            // The loading animation is hidden only on this branch, so it stays visible while the
            // alert is shown.
            activity.loadingGif.setVisibility(View.GONE);
            SeriesActivity.showSeries(activity, seriesList);
        } else {
            activity.showAlert(activity.getString(R.string.no_connection));
        }
    }

    @Override
    public void onFailure(Call<List<SeriesSummary>> call, Throwable t) {
        // A transport failure hides the animation but shows no alert.
        activity.loadingGif.setVisibility(View.GONE);
    }

}
