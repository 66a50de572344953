/*
 * Item click handler for the Quran categories. It highlights the clicked category, then either
 * requests that category's content or shows a no-connection dialog.
 */
package app.listeners;

import android.widget.AdapterView;

import com.teltelio.sat.samproplus.QuranActivity;
import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import app.adapters.QuranCategoryAdapter;
import com.device.net.utils.NetworkUtils;

public final class QuranCategoryClickListener implements AdapterView.OnItemClickListener {
    public final QuranActivity activity;
    /**
     * Token passed as the first argument of every doGetQuran call made by this listener.
     */
    public final String token;

    public QuranCategoryClickListener(QuranActivity quranActivity, String str) {
        this.activity = quranActivity;
        this.token = str;
    }

    @Override
    public final void onItemClick(final android.widget.AdapterView adapterView, final android.view.View view, final int i, final long j) {
        QuranActivity quranActivity = this.activity;
        String str = this.token;
        QuranCategoryAdapter quranCategoryAdapter = quranActivity.categoryAdapter;
        quranCategoryAdapter.selectedPosition = i;
        // The highlight moves whatever the connection state, because it is set before the
        // connectivity check.
        quranCategoryAdapter.notifyDataSetChanged();
        if (NetworkUtils.isConnected(quranActivity.getApplicationContext())) {
            String id = quranActivity.categoryAdapter.categories.get(i).getId();
            // 0 is View.VISIBLE; QuranFetchCallback is then responsible for hiding the animation.
            quranActivity.loadingGif.setVisibility(0);
            SamClient.getRetrofit().create(SamInterface.class).doGetQuran(str, id, null).enqueue(new QuranFetchCallback(quranActivity));
            // Returning here keeps the offline dialog from appearing after a request has been
            // sent.
            return;
        }
        quranActivity.showDialog(quranActivity.getString(R.string.no_connection));
    }
}
