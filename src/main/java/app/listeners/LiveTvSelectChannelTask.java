/*
 * Runnable that switches LiveTVActivity to the channel at a given position. It records the index,
 * highlights the row in the channel adapter, plays the channel's URL with its licence URL and user
 * agent, hides the panel and refreshes the channel info. It changes views, so it has to run on the
 * UI thread.
 */
package app.listeners;

import android.view.View;
import android.widget.LinearLayout;

import com.teltelio.sat.samproplus.LiveTVActivity;
import com.teltelio.sat.samproplus.R;

public final class LiveTvSelectChannelTask implements Runnable {
    public final LiveTVActivity activity;
    public final int position;

    public LiveTvSelectChannelTask(LiveTVActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        // position must be a valid index into activity.channels, or the get calls below throw
        // IndexOutOfBoundsException.
        activity.channelIndex = position;
        activity.channelAdapter
                .selectedPosition = activity.channelIndex;
        activity.channelAdapter
                .notifyDataSetChanged();
        activity.playChannel(
                activity
                        .channels
                        .get(activity.channelIndex)
                        .getUrl(),
                activity
                        .channels
                        .get(activity.channelIndex)
                        .getLicenceUrl(),
                activity
                        .channels
                        .get(activity.channelIndex)
                        .getUserAgent()
        );
        LinearLayout panel =
                activity.findViewById(R.id.panel);
        panel.setVisibility(View.GONE);
        // Runs last, after channelIndex and playback have both been updated.
        activity.updateChannelInfo();
    }
}
