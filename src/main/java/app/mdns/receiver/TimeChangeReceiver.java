/*
 * On every broadcast it receives, it logs the action and calls onReady on each of the platform's
 * start listeners. It holds the list's lock while iterating, so the list cannot change mid-loop.
 * An exception from one listener is logged, and the remaining listeners still run.
 */
package app.mdns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.platform.PlatformManager;
import app.platform.events.ListenerRegistry;
import app.platform.listeners.ReadyListener;
import app.transport.connect.WhisperLogger;

import java.util.Iterator;

public class TimeChangeReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(final Context context, final Intent intent) {
        WhisperLogger.info("TimeChangeListener", "onReceive Intent : " + intent.getAction(), null);
        final ListenerRegistry listenerRegistry = PlatformManager.getInstance().listeners;
        synchronized (listenerRegistry.startListeners) {
            final Iterator<ReadyListener> iterator = listenerRegistry.startListeners.iterator();
            while (iterator.hasNext()) {
                final ReadyListener readyListener = iterator.next();
                try {
                    readyListener.onReady();
                }
                catch (Exception ex) {
                    // Only the listener is logged; the exception itself is not passed on.
                    WhisperLogger.error("EventManager", "Exception when calling listener :" + readyListener, null);
                }
            }
        }
    }
}
