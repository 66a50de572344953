/*
 * Ends casting from the live TV screen and returns to local playback.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import app.common.util.CommonUtils;

import com.connectsdk.device.ConnectableDevice;
import com.teltelio.sat.samproplus.LiveTVSActivity;
import com.teltelio.sat.samproplus.LiveTVSActivity.CastListener;
import com.teltelio.sat.samproplus.R;

public class LiveTvCastClickListener implements View.OnClickListener {

    public final LiveTVSActivity.CastListener owner;

    public LiveTvCastClickListener(LiveTVSActivity.CastListener castListener) {
        this.owner = castListener;
    }

    @Override
    public void onClick(View view) {
        // Steps run in this order: hide the system UI and the cast container and show the player,
        // close the media on the cast device if one is set, replay the current channel locally,
        // show the cast button again, and store CAST as false in "MyPrefs".
        LiveTVSActivity activity = owner.activity;
        activity.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        ((RelativeLayout) activity.findViewById(R.id.cast_container)).setVisibility(View.GONE);
        activity.playerView.setVisibility(View.VISIBLE);
        ConnectableDevice connectableDevice = activity.castDevice;
        if (connectableDevice != null) {
            // closeMedia uses the session saved when casting started and passes no response
            // listener, so its result is ignored.
            connectableDevice.getMediaPlayer().closeMedia(activity.launchSession, null);
        }
        // The channel is looked up by channelIndex three times; channels must be non-null and the
        // index in range, or this throws before the cast button and the preference are updated.
        activity.playChannel(activity.channels.get(activity.channelIndex).getUrl(), activity.channels.get(activity.channelIndex).getLicenceUrl(), activity.channels.get(activity.channelIndex).getUserAgent());
        activity.castButton.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefs", 0);
        activity.prefs = sharedPreferences;
        CommonUtils.putBooleanPreference(sharedPreferences, "CAST", false);
    }
}
