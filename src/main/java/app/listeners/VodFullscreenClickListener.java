/*
 * Click handler that brings playback back from a cast device to the local player in immersive
 * fullscreen. It hides the cast panel, closes the remote media session, restarts the local player
 * with the stored stream settings and shows the cast button again.
 */
package app.listeners;

import android.view.View;
import android.widget.RelativeLayout;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.VodPlayerActivity;

public class VodFullscreenClickListener implements View.OnClickListener {

    public final VodPlayerActivity.CastOwner owner;

    public VodFullscreenClickListener(VodPlayerActivity.CastOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        VodPlayerActivity l = owner.activity;

        // These flags hide the status and navigation bars, and IMMERSIVE_STICKY lets them reappear
        // only briefly when the user swipes from an edge.
        l.playerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);


        RelativeLayout castLayout = l.findViewById(R.id.cast_container);
        castLayout.setVisibility(View.GONE);
        l.playerView.setVisibility(View.VISIBLE);

        // The remote session is closed only when a device is connected, and before local playback
        // starts, so the two do not play at once.
        if (l.device != null) {
            l.device.getMediaPlayer().closeMedia(l.launchSession, null);
        }

        // The local player is rebuilt from the media URL, licence URL and user agent kept on the
        // activity.
        l.preparePlayer(l.mediaUrl, l.licenceUrl, l.userAgent);
        l.castButton.setVisibility(View.VISIBLE);
    }
}
