/*
 * Fills the two program labels of the live TV screen from an EPG response. When the device is
 * online and the list is non-empty, the first two programs are each shown as "start - stop:
 * title", with times in the default time zone and a Base64-decoded title. A missing second program
 * shows "No Program", as do both labels for an empty or null list. When offline, or on failure,
 * the labels keep their previous text.
 */
package app.listeners;

import android.util.Base64;

import com.device.net.utils.NetworkUtils;
import app.model.Program;

import com.teltelio.sat.samproplus.LiveTVSActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveTvEpgCallback implements Callback<List<Program>> {

    public final LiveTVSActivity activity;

    public LiveTvEpgCallback(LiveTVSActivity liveTVSActivity) {
        this.activity = liveTVSActivity;
    }

    @Override
    public void onResponse(Call<List<Program>> call, Response<List<Program>> response) {
        if (NetworkUtils.isConnected(activity.getApplicationContext())) {
            List<Program> programs = response.body();
            String programsTitle;
            String programsSubTitle;

            if (programs != null && programs.size() > 0) {
                // The "h:mm a" pattern gives 12-hour times with a marker, so a program from 9:00
                // to 10:00 in the evening reads "9:00 PM - 10:00 PM: " followed by its title.
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                sdf.setTimeZone(TimeZone.getDefault());

                // Timestamps are in seconds and are multiplied by 1000 for Date; the 1000L literal
                // makes the product a long. Titles are stored in Base64 and decoded into a String
                // with the platform charset.
                programsTitle = String.format("%s - %s: %s",
                        sdf.format(new Date(response.body().get(0).getStartTimestamp() * 1000L)),
                        sdf.format(new Date(response.body().get(0).getStopTimestamp() * 1000L)),
                        new String(Base64.decode(response.body().get(0).getTitle(), Base64.DEFAULT)));

                if (programs.size() > 1) {
                    programsSubTitle = String.format("%s - %s: %s",
                            sdf.format(new Date(response.body().get(1).getStartTimestamp() * 1000L)),
                            sdf.format(new Date(response.body().get(1).getStopTimestamp() * 1000L)),
                            new String(Base64.decode(response.body().get(1).getTitle(), Base64.DEFAULT)));
                } else {
                    // Only one program was returned, so the second label gets the placeholder.
                    programsSubTitle = "No Program";
                }

                activity.firstProgramText.setText(programsTitle);
                activity.secondProgramText.setText(programsSubTitle);
            } else {
                activity.firstProgramText.setText("No Program");
                activity.secondProgramText.setText("No Program");
            }
        }
    }

    /**
     * Failures are ignored.
     */
    @Override
    public void onFailure(Call<List<Program>> call, Throwable t) {
    }
}
