package app.listeners;

import com.teltelio.sat.samproplus.QuranActivity;
import app.model.QuranItem;

import java.util.List;

/**
 * Stores the surah list on the activity and then displays it.
 */
public class QuranDataCallback implements l.d_2<List<QuranItem>> {
    public final QuranActivity activity;

    public QuranDataCallback(QuranActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(l.b_2<List<QuranItem>> call, Throwable t) {

    }

    @Override
    public void a(l.b_2<List<QuranItem>> call, l.n<List<QuranItem>> response) {
        // response.b is not null-checked, so a null body is stored and passed to showSurahs.
        activity.surahs = response.b;
        QuranActivity.showSurahs(activity, response.b);
    }
}
