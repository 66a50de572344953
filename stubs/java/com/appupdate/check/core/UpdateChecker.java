package com.appupdate.check.core;

/*
 * Stand-in for the update checker library (not served by the registries here): the settings of one
 * check, filled in by the caller.
 */
import android.content.Context;

import com.appupdate.check.core.source.UpdateSource;

public class UpdateChecker {
    public final Context context;
    public UpdateSource source;
    public String url;
    public Listener listener;
    public UpdateCheckTask task;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public interface Listener {
        default void onUpdateAvailable(int latestVersionCode, String apkUrl) {
        }

        default void onUpToDate() {
        }

        default void onFailed(String error) {
        }
    }
}
