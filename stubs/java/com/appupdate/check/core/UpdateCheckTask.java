package com.appupdate.check.core;

/* Stand-in for the update checker library: fetches the feed in the background. */
import android.content.Context;
import android.os.AsyncTask;

import com.appupdate.check.core.source.UpdateSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UpdateCheckTask extends AsyncTask<Void, Void, String> {
    public final Context context;
    public final boolean showErrors;
    public final UpdateSource source;
    public final String url;
    public final UpdateCheckCallback callback;
    private Exception error;

    public UpdateCheckTask(Context context, Boolean showErrors, UpdateSource source, String url, UpdateCheckCallback callback) {
        this.context = context;
        this.showErrors = showErrors;
        this.source = source;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        callback.onResult(body, error);
    }
}
