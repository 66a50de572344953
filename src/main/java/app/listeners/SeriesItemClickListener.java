/*
 * Handles a click on a category in the series screen. The clicked row is always marked as selected
 * in the CategoryAdapter and redrawn. When online, the loading indicator is shown and the series
 * list is requested for the constructor's categoryId and the clicked category's id, with the
 * result handled by SeriesFetchCallback; otherwise a no-connection alert is shown.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.adapters.CategoryAdapter;
import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.SeriesActivity;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

public final class SeriesItemClickListener implements AdapterView.OnItemClickListener {
    public final SeriesActivity activity;
    public final String categoryId;

    public SeriesItemClickListener(SeriesActivity seriesActivity, String categoryId) {
        this.activity = seriesActivity;
        this.categoryId = categoryId;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String selectedId;
        SeriesActivity seriesActivity = this.activity;
        String categoryId = this.categoryId;

        CategoryAdapter categoryAdapter = seriesActivity.categoryAdapter;
        // Selection is updated before the connectivity check, so the highlight moves even when
        // nothing is loaded.
        categoryAdapter.selectedPosition = position;
        categoryAdapter.notifyDataSetChanged();
        if (NetworkUtils.isConnected(seriesActivity.getApplicationContext())) {
            selectedId = seriesActivity.categoryAdapter.categories.get(position).getId();
            seriesActivity.loadingGif.setVisibility(View.VISIBLE);
            SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
            // The third query argument is passed as null, and the request runs asynchronously
            // through Retrofit's enqueue.
            samInterface.doGetSeriesList(categoryId, selectedId, null).enqueue(new SeriesFetchCallback(seriesActivity));
        } else {
            String msg = seriesActivity.getString(R.string.no_connection);
            seriesActivity.showAlert(msg);
        }
    }
}
