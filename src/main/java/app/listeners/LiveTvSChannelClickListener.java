/*
 * Item click handler for the LiveTVS category list: it marks the clicked category as selected and,
 * when the device is online, requests that category's channels.
 */
package app.listeners;

import android.widget.AdapterView;

import com.teltelio.sat.samproplus.LiveTVSActivity;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import com.device.net.utils.NetworkUtils;

public final class LiveTvSChannelClickListener implements AdapterView.OnItemClickListener {
    public final LiveTVSActivity activity;

    public LiveTvSChannelClickListener(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public final void onItemClick(final android.widget.AdapterView adapterView, final android.view.View view, final int i, final long j) {
        LiveTVSActivity liveTVSActivity = this.activity;
        // The reset is posted rather than run here, so it runs after this method returns, which is
        // after the request below has been queued.
        liveTVSActivity.categoryList.post(new LiveTvSResetRunnable(liveTVSActivity, i));
        // When offline the category is still selected but no request is made and no message is
        // shown.
        if (NetworkUtils.isConnected(liveTVSActivity.getApplicationContext())) {
            String id = liveTVSActivity.categoryAdapter.categories.get(i).getId();
            // The token comes from preferences under "TOKEN", with an empty string when it is
            // missing, and the category id comes from the same adapter row that was clicked.
            SamClient.getRetrofit().create(SamInterface.class).doGetLiveSChannelsList(liveTVSActivity.prefs.getString("TOKEN", ""), id, null).enqueue(new LiveTvLoadCallback(liveTVSActivity));
        }
    }
}
