/*
 * Item click handler for the LiveTVS channel list that posts a selection task carrying the clicked
 * position to the list's UI queue.
 */
package app.listeners;

import android.widget.AdapterView;

import com.teltelio.sat.samproplus.LiveTVSActivity;

public final class LiveTvSItemClickListener implements AdapterView.OnItemClickListener {
    public final LiveTVSActivity activity;

    public LiveTvSItemClickListener(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public final void onItemClick(final android.widget.AdapterView adapterView, final android.view.View view, final int i, final long j) {
        LiveTVSActivity liveTVSActivity = this.activity;
        liveTVSActivity.channelList.post(new LiveTvSSelectRunnable(liveTVSActivity, i));
    }
}
