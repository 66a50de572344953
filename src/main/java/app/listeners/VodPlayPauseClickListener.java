/*
 * Click handler that resumes remote playback through the cast media control and shows the pause
 * button in place of the play button.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageButton;

import com.teltelio.sat.samproplus.VodPlayerActivity;

public class VodPlayPauseClickListener implements View.OnClickListener {

    public final VodPlayerActivity activity;
    public final ImageButton playButton;
    public final ImageButton pauseButton;

    /**
     * The pause button comes before the play button here, which is the reverse of the field order.
     */
    public VodPlayPauseClickListener(VodPlayerActivity activity,
                                     ImageButton pauseButton,
                                     ImageButton playButton) {
        this.activity = activity;
        this.pauseButton = pauseButton;
        this.playButton = playButton;
    }

    @Override
    public void onClick(View view) {
        // With a null listener the outcome is ignored, so the buttons change whether or not the
        // play succeeds.
        activity.mediaControl.play(null);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
    }
}
