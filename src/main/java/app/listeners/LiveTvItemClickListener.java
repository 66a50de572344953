/*
 * Item click handler for the live TV channel list that defers the work of handling the chosen row
 * to a task.
 */
package app.listeners;

import android.widget.AdapterView;

import com.teltelio.sat.samproplus.LiveTVActivity;

public final class LiveTvItemClickListener implements AdapterView.OnItemClickListener {
    public final LiveTVActivity activity;

    public LiveTvItemClickListener(LiveTVActivity liveTVActivity) {
        this.activity = liveTVActivity;
    }

    @Override
    public final void onItemClick(final android.widget.AdapterView adapterView, final android.view.View view, final int i, final long j) {
        LiveTVActivity liveTVActivity = this.activity;
        // The task gets the activity and the clicked position, and posting it to channelList runs
        // it on the UI thread after this click callback has returned.
        liveTVActivity.channelList.post(new LiveTvSelectChannelTask(liveTVActivity, i));
    }
}
