/*
 * Receives the surah list for QuranActivity and displays it, hiding the loading indicator on a
 * failure and on any response that arrives while online. Connectivity is rechecked when the
 * response arrives instead of relying on the state when the request was sent.
 */
package app.listeners;

import retrofit2.Response;

import retrofit2.Call;

import retrofit2.Callback;

import com.device.net.utils.NetworkUtils;

import android.view.View;

import com.teltelio.sat.samproplus.QuranActivity;
import com.teltelio.sat.samproplus.R;
import app.model.QuranItem;

import java.util.List;

public class QuranFetchCallback implements Callback<List<QuranItem>> {
    public final QuranActivity activity;

    public QuranFetchCallback(QuranActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<List<QuranItem>> call, Throwable t) {
        // A transport failure only hides the loader and shows no message.
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Call<List<QuranItem>> call, Response<List<QuranItem>> response) {
        // A null body hides the loader and shows nothing. Without connectivity a no-connection
        // dialog is shown instead.
        if (NetworkUtils.isConnected(activity.getApplicationContext())) {
            activity.loadingGif.setVisibility(View.GONE);
            // Unlike QuranDataCallback, the list is shown here but is not stored in
            // activity.surahs.
            if (response.body() != null) {
                QuranActivity.showSurahs(activity, response.body());
            }
        } else {
            activity.showDialog(activity.getString(R.string.no_connection));
        }
    }
}
