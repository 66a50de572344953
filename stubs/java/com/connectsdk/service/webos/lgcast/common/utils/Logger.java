package com.connectsdk.service.webos.lgcast.common.utils;

/*
 * Stand-in for the Connect SDK (no registry serves it): only the members the app calls. Discovery
 * lists one stand-in TV, which records what it is told to play, pause and seek.
 */
import android.util.Log;

public final class Logger {
    public static void debug(String format, Object... args) {
        Log.d("ConnectSDK", String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e("ConnectSDK", String.format(format, args));
    }
}
