package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.QuranActivity;
import com.teltelio.sat.samproplus.R;
import app.model.QuranItem;

import java.util.List;

/**
 * Callback for the surah list request.
 */
public class QuranFetchCallback implements l.d_2<List<QuranItem>> {
    public final QuranActivity activity;

    public QuranFetchCallback(QuranActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(l.b_2<List<QuranItem>> call, Throwable t) {
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void a(l.b_2<List<QuranItem>> call, l.n<List<QuranItem>> response) {
        // A null body leaves the loader visible. Without connectivity a no-connection dialog is
        // shown instead.
        if (c.f.a.d.a_2.d0(activity.getApplicationContext())) {
            if (response.b != null) {
                activity.loadingGif.setVisibility(View.GONE);
                QuranActivity.showSurahs(activity, response.b);
            }
        } else {
            activity.showDialog(activity.getString(R.string.no_connection));
        }
    }
}
