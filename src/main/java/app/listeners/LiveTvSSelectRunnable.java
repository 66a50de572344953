/*
 * Runnable that selects and plays one channel on a LiveTVSActivity. It records the index,
 * highlights the row, starts playback with that channel's URL, licence URL and user agent, hides
 * the panel and refreshes the channel info.
 */
package app.listeners;

import android.widget.LinearLayout;

import com.teltelio.sat.samproplus.LiveTVSActivity;
import com.teltelio.sat.samproplus.R;

import app.adapters.LiveChannelAdapter;

public final class LiveTvSSelectRunnable implements java.lang.Runnable {
    public final LiveTVSActivity activity;
    public final int position;

    public LiveTvSSelectRunnable(LiveTVSActivity liveTVSActivity, int i) {
        this.activity = liveTVSActivity;
        this.position = i;
    }

    @Override
    public final void run() {
        LiveTVSActivity liveTVSActivity = this.activity;
        int i = this.position;
        liveTVSActivity.channelIndex = i;
        LiveChannelAdapter channelAdapter = liveTVSActivity.channelAdapter;
        channelAdapter.selectedPosition = i;
        channelAdapter.notifyDataSetChanged();
        // All three values are read from channels at channelIndex, so the list must hold at least
        // position + 1 entries in the same order as the adapter rows.
        liveTVSActivity.playChannel(liveTVSActivity.channels.get(liveTVSActivity.channelIndex).getUrl(), liveTVSActivity.channels.get(liveTVSActivity.channelIndex).getLicenceUrl(), liveTVSActivity.channels.get(liveTVSActivity.channelIndex).getUserAgent());
        ((LinearLayout) liveTVSActivity.findViewById(R.id.panel)).setVisibility(8);
        // Called last, so the info reflects the channelIndex set above.
        liveTVSActivity.updateChannelInfo();
    }
}
