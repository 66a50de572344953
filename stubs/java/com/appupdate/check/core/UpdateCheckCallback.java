package com.appupdate.check.core;

/*
 * Stand-in for the update checker library: compares the feed's "versionCode" with the installed
 * one and tells the checker's listener.
 */
import org.json.JSONObject;

public class UpdateCheckCallback {
    public final UpdateChecker checker;

    public UpdateCheckCallback(UpdateChecker checker) {
        this.checker = checker;
    }

    public void onResult(String body, Exception error) {
        try {
            if (error != null) {
                throw error;
            }
            JSONObject feed = new JSONObject(body);
            int latest = feed.getInt("versionCode");
            long installed = checker.context.getPackageManager().getPackageInfo(checker.context.getPackageName(), 0).getLongVersionCode();
            if (latest > installed) {
                checker.listener.onUpdateAvailable(latest, feed.optString("url"));
            } else {
                checker.listener.onUpToDate();
            }
        } catch (Exception e) {
            checker.listener.onFailed(String.valueOf(e.getMessage()));
        }
    }
}
