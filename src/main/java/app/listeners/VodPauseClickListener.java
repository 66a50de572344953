/*
 * Click handler that pauses remote playback through the cast media control and swaps the pause
 * button for the play button.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageButton;

import com.teltelio.sat.samproplus.VodPlayerActivity;

public class VodPauseClickListener implements View.OnClickListener {

    public final VodPlayerActivity activity;
    public final ImageButton playButton;
    public final ImageButton pauseButton;

    public VodPauseClickListener(VodPlayerActivity activity,
                                 ImageButton pauseButton,
                                 ImageButton playButton) {
        this.activity = activity;
        this.pauseButton = pauseButton;
        this.playButton = playButton;
    }

    @Override
    public void onClick(View v) {
        // A null listener means the result of the pause is not checked, so the buttons swap even
        // if the device rejects it.
        activity.mediaControl.pause(null);
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

}
