/*
 * Click handler that steps remote playback back by reading the position from the cast media
 * control and seeking to 10 * 1000 before it.
 */
package app.listeners;

import android.view.View;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.teltelio.sat.samproplus.VodPlayerActivity;

public class VodRewindClickListener implements View.OnClickListener {

    public final VodPlayerActivity activity;

    public VodRewindClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mediaControl.getPosition(new MediaControl.PositionListener() {
            @Override
            public void onSuccess(Object position) {
                // For example, 65000 becomes 55000, but a position below 10000 gives a negative
                // target, which is passed to seek unchanged.
                long rewindPos = (Long) position - 10 * 1000;
                activity.mediaControl.seek(rewindPos, null);
            }

            @Override
            public void onError(ServiceCommandError error) {}
        });
    }

}
