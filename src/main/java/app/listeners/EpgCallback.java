/*
 * Fills the live TV screen's two guide text views from a program list. Each of the first two
 * entries becomes a line such as "9:00 PM - 10:00 PM: title", using the device's default time
 * zone. If a second entry is missing, its line shows "No Program".
 */
package app.listeners;

import retrofit2.Response;

import retrofit2.Call;

import retrofit2.Callback;

import com.device.net.utils.NetworkUtils;

import android.util.Base64;

import com.teltelio.sat.samproplus.LiveTVActivity;

import app.model.Program;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EpgCallback implements Callback<List<Program>> {
    public final LiveTVActivity activity;

    public EpgCallback(LiveTVActivity activity) {
        this.activity = activity;
    }

    /**
     * A failed request leaves both guide lines as they were.
     */
    @Override
    public void onFailure(Call<List<Program>> call, Throwable th) {
    }

    @Override
    public void onResponse(Call<List<Program>> call, Response<List<Program>> response) {
        // With no connection, nothing is written, even when the body holds programs.
        if (NetworkUtils.isConnected(activity.getApplicationContext())) {
            if (response.body() != null && response.body().size() > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                simpleDateFormat.setTimeZone(TimeZone.getDefault());
                // times are in seconds, titles are Base64 encoded
                 String format = String.format("%s - %s: %s", simpleDateFormat.format(new Date(response.body().get(0).getStartTimestamp() * 1000L)), simpleDateFormat.format(new Date(response.body().get(0).getStopTimestamp() * 1000L)), new String(Base64.decode(response.body().get(0).getTitle(), 0)));
                 // The second line is built only when at least two programs arrived. A one-entry
                 // list gives "No Program" here. Decoding uses Base64 flag 0 (DEFAULT) and the
                 // platform charset.
                 String format2 = response.body().size() > 1 ? String.format("%s - %s: %s", simpleDateFormat.format(new Date(response.body().get(1).getStartTimestamp() * 1000L)), simpleDateFormat.format(new Date(response.body().get(1).getStopTimestamp() * 1000L)), new String(Base64.decode(response.body().get(1).getTitle(), 0))) : "No Program";
            this.activity.firstProgramEpg.setText(format);
            this.activity.secondProgramEpg.setText(format2);
                return;
            }
            // A null or empty body sets both lines to "No Program".
            activity.firstProgramEpg.setText("No Program");
            activity.secondProgramEpg.setText("No Program");
        }
    }
}
