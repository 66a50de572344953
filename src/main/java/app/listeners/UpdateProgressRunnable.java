/*
 * Runnable that shows a download percentage on UpdateActivity's progress bar and label; because it
 * touches views, it must run on the UI thread.
 */
package app.listeners;

import com.teltelio.sat.samproplus.UpdateActivity;

public final class UpdateProgressRunnable implements java.lang.Runnable {
    public final UpdateActivity activity;
    public final int progress;

    public UpdateProgressRunnable(UpdateActivity updateActivity, int i) {
        this.activity = updateActivity;
        this.progress = i;
    }

    @Override
    public final void run() {
        UpdateActivity updateActivity = this.activity;
        // For example, 42 sets the bar to 42 and the label to "Downloading 42%"; the value is
        // shown without any range check.
        int i = this.progress;
        updateActivity.progressBar.setProgress(i);
        java.lang.StringBuilder stringBuilder = new java.lang.StringBuilder();
        stringBuilder.append("Downloading ");
        stringBuilder.append(i);
        stringBuilder.append("%");
        updateActivity.progressText.setText(stringBuilder.toString());
    }
}
