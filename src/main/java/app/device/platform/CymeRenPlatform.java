/*
 * Holds the platform's state and listener set and delivers listener events on the main thread.
 * dispatchEvent posts an EventDispatcher through ThreadUtils.postToMainThread, and the dispatcher
 * then calls each registered listener in turn for an event code from 1 to 4. A listener that
 * throws an Exception is logged and the remaining listeners still run. PlatformStarter changes
 * state and dispatches while holding lock.
 */
package app.device.platform;

import app.platform.PlatformConfig;
import app.transport.connect.ThreadUtils;
import app.transport.connect.WhisperLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CymeRenPlatform {
    public static class PlatformHolder {
        public static final CymeRenPlatform instance = new CymeRenPlatform();
    }
    /**
     * Codes map as 1 to onConnected, 2 to onStopped, 3 to onFailed(argument) and 4 to
     * onStateChanged(argument); any other code calls nothing.
     */
    public class EventDispatcher implements Runnable {
        public final int argument;
        public final int eventType;

        @Override
        public void run() {
            // Iterates a snapshot of the copy-on-write set, so listeners added or removed during
            // dispatch do not disturb this loop.
            for (PlatformListener listener : CymeRenPlatform.this.listeners) {
                try {
                    switch (this.eventType) {
                        case 1:
                            listener.onConnected();
                            break;
                        case 2:
                            listener.onStopped();
                            break;
                        case 3:
                            listener.onFailed(this.argument);
                            break;
                        case 4:
                            listener.onStateChanged(this.argument);
                            break;
                    }
                } catch (Exception e) {
                    WhisperLogger.error("CymeRenPlatform", "CymeRenPlatformListener error", e);
                }
            }
        }

        public EventDispatcher(int event, int param) {
            this.eventType = event;
            this.argument = param;
        }
    }

    public enum PlatformState {
        STOPPED, STARTING, RUNNING

    }

    public String description = "";
    public PlatformConfig.ConfigListener listenerAdapter = new PlatformListenerAdapter(this);
    /**
     * Copy-on-write so dispatch can iterate without locking while listeners are added or removed.
     */
    public final Set<PlatformListener> listeners = new CopyOnWriteArraySet();
    /**
     * Guards state; PlatformStarter holds it while it sets state and dispatches the matching
     * event.
     */
    public Object lock = new Object();
    public PlatformState state = PlatformState.STOPPED;


    /**
     * Static, so callers pass the owning platform; for example, PlatformStarter sends (1, 0) after
     * a successful start and (3, 1) after the third failed attempt.
     */
    public static void dispatchEvent(CymeRenPlatform platform, int event, int param) {
        synchronized (platform) {
            ThreadUtils.postToMainThread("CymeRenPlatform_callbk", platform.new EventDispatcher(event, param));
        }
    }

    /**
     * Posts onConnected to the one given listener only, not to the whole listener set.
     */
    public final synchronized void notifyConnected(PlatformListener listener) {
        ThreadUtils.postToMainThread("CymeRenPlatform_cnct", new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }
}
