/*
 * Handles the stop-casting button on LiveTVActivity. It hides the cast overlay, shows the player
 * view and closes the remote media session when a device is connected. It then replays the current
 * channel locally and writes false to the CAST preference, so later reads of "MyPrefs" see casting
 * as off.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltelio.sat.samproplus.LiveTVActivity;
import com.teltelio.sat.samproplus.R;
import app.common.util.CommonUtils;

public final class CastStopClickListener implements View.OnClickListener {
    /**
     * Reaches the enclosing LiveTVActivity through its outer field; every change below is made on
     * that activity.
     */
    public final LiveTVActivity.CastListener callback;

    public CastStopClickListener(LiveTVActivity.CastListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        LiveTVActivity outer = callback.outer;
        outer.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        ((RelativeLayout) outer.findViewById(R.id.cast_container)).setVisibility(View.GONE);
        outer.playerView.setVisibility(View.VISIBLE);
        // Without a connected device there is no remote session to close, so only local playback
        // is restored.
        if (outer.connectedDevice != null) {
            outer.connectedDevice.getMediaPlayer().closeMedia(outer.launchSession, null);
        }
        // Replays channels[channelIndex], so channelIndex must still point at a valid entry when
        // casting stops.
        outer.playChannel(outer.channels.get(outer.channelIndex).getUrl(), outer.channels.get(outer.channelIndex).getLicenceUrl(), outer.channels.get(outer.channelIndex).getUserAgent());
        outer.castButton.setVisibility(View.VISIBLE);
        outer.prefs = outer.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        CommonUtils.putBooleanPreference(
                outer.prefs
                , "CAST"
                , false
        );
    }
}
