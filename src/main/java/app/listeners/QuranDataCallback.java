/*
 * Receives the surah list for QuranActivity, stores it in surahs and passes it to showSurahs.
 * Unlike QuranFetchCallback, it neither rechecks connectivity nor touches the loading indicator.
 */
package app.listeners;

import retrofit2.Response;

import retrofit2.Call;

import retrofit2.Callback;

import com.teltelio.sat.samproplus.QuranActivity;
import app.model.QuranItem;

import java.util.List;

public class QuranDataCallback implements Callback<List<QuranItem>> {
    public final QuranActivity activity;

    public QuranDataCallback(QuranActivity activity) {
        this.activity = activity;
    }

    /**
     * A failed request is ignored: no loader change, no message, and surahs keeps its previous
     * value.
     */
    @Override
    public void onFailure(Call<List<QuranItem>> call, Throwable t) {

    }

    @Override
    public void onResponse(Call<List<QuranItem>> call, Response<List<QuranItem>> response) {
        // response.body() is not null-checked, so a null body is stored and passed to showSurahs.
        activity.surahs = response.body();
        QuranActivity.showSurahs(activity, response.body());
    }
}
