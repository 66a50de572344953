/*
 * Click handler that skips remote playback forward by reading the current position from the cast
 * media control and seeking 10 * 1000 past it.
 */
package app.listeners;

import android.view.View;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.teltelio.sat.samproplus.VodPlayerActivity;

public class VodForwardClickListener implements View.OnClickListener {

    public final VodPlayerActivity activity;

    public VodForwardClickListener(VodPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.mediaControl.getPosition(new MediaControl.PositionListener() {
            @Override
            public void onSuccess(Object position) {
                // For example, a reported position of 65000 gives a seek target of 75000; there is
                // no upper bound check against the media length.
                long rewindPos = (Long) position + 10 * 1000;
                activity.mediaControl.seek(rewindPos, null);
            }

            @Override
            public void onError(ServiceCommandError error) {}
        });

    }

}
