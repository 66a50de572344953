/*
 * Responds to a tap in the category list on LiveTVActivity. It posts a selection update for the
 * tapped position and, when the device is online, asks the server for that category's live
 * channels. LiveTvChannelsCallback handles the reply on the same activity.
 */
package app.listeners;

import com.device.net.utils.NetworkUtils;

import android.view.View;
import android.widget.AdapterView;

import com.teltelio.sat.samproplus.LiveTVActivity;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

public final class LiveTvChannelItemClickListener implements AdapterView.OnItemClickListener {
    public final LiveTVActivity activity;

    public LiveTvChannelItemClickListener(LiveTVActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(
            AdapterView<?> parent,
            View view,
            int position,
            long id
    ) {
        // Posted to the view's queue, so the selection runs on the UI thread after the current
        // click handling has returned.
        activity.categoryList.post(new LiveTvSelectRunnable(activity, position));
        if (NetworkUtils.isConnected(activity.getApplicationContext())) {
            String catID = activity.categoryAdapter.categories.get(position).getId();

            // Offline taps still update the selection but fetch nothing. The stored TOKEN, or an
            // empty string when none is saved, is sent with the category id.
            SamClient
                    .getRetrofit()
                    .create(SamInterface.class)
                    .doGetLiveChannelsList(
                            activity.prefs
                                    .getString("TOKEN", ""),
                            catID,
                            null
                    )
                    .enqueue(new LiveTvChannelsCallback(activity));
        }
    }
}
