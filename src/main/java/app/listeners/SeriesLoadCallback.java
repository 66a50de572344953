/*
 * Retrofit callback for a series list request that hides the loading animation first and then
 * either shows the series or alerts that there is no connection.
 */
package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.SeriesActivity;

import java.util.List;

import app.model.SeriesSummary;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesLoadCallback implements Callback<List<SeriesSummary>> {

    public final SeriesActivity activity;

    public SeriesLoadCallback(SeriesActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResponse(Call<List<SeriesSummary>> call, Response<List<SeriesSummary>> response) {
        // Hiding before the null check means the animation is gone on both branches, unlike in
        // SeriesFetchCallback.
        activity.loadingGif.setVisibility(View.GONE);
        List<SeriesSummary> seriesList = response.body();

        if (seriesList != null) {
            SeriesActivity.showSeries(activity, seriesList);
        } else {
            // Reached when the body is null, for example on a non-successful HTTP status.
            activity.showAlert(activity.getString(R.string.no_connection));
        }
    }

    @Override
    public void onFailure(Call<List<SeriesSummary>> call, Throwable t) {
        activity.loadingGif.setVisibility(View.GONE);
    }
}
