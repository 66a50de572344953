package app.listeners;

import retrofit2.Response;

import retrofit2.Call;

import retrofit2.Callback;

import com.device.net.utils.NetworkUtils;

import android.view.View;

import com.teltelio.sat.samproplus.MoviesActivity;
import com.teltelio.sat.samproplus.R;
import app.model.VodSummary;

import java.util.List;

/**
 * Callback to use when fetching movies data from the server.
 */
public class MoviesRefreshCallback implements Callback<List<VodSummary>> {
    /**
     * Same handling as MoviesFetchCallback, used when the list is refreshed.
     */
    public final MoviesActivity activity;

    /**
     * Constructor for MoviesRefreshCallback.
     * @param activity The target MoviesActivity instance.
     */
    public MoviesRefreshCallback(MoviesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<List<VodSummary>> call, Throwable t) {
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Call<List<VodSummary>> call, Response<List<VodSummary>> response) {
        // A null body hides the loader and shows nothing. Without connectivity a no-connection
        // dialog is shown instead.
        if (NetworkUtils.isConnected(activity.getApplicationContext())) {
            activity.loadingGif.setVisibility(View.GONE);
            if (response.body() != null) {
                MoviesActivity.showMovies(activity, response.body());
            }
        } else {
            activity.showDialog(activity.getString(R.string.no_connection));
        }
    }
}
