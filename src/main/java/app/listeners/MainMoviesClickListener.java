/*
 * Click handler on MainActivity that opens MoviesActivity with an explicit intent carrying no
 * extras; MainActivity is not finished, so it stays on the back stack.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.teltelio.sat.samproplus.MainActivity;
import com.teltelio.sat.samproplus.MoviesActivity;

public final class MainMoviesClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainMoviesClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, MoviesActivity.class));
    }
}
