package com.connectsdk.core;

/*
 * Stand-in for the Connect SDK (no registry serves it): only the members the app calls. Discovery
 * lists one stand-in TV, which records what it is told to play, pause and seek.
 */
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

public final class Util {
    public static void postError(ResponseListener<?> listener, ServiceCommandError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    public static <T> void postSuccess(ResponseListener<T> listener, T value) {
        if (listener != null) {
            listener.onSuccess(value);
        }
    }
}
