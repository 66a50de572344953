/*
 * Holds seven listener sets, each a HashSet wrapped by Collections.synchronizedSet, so adding the
 * same listener twice keeps one entry and the notification order is not defined. Only lifecycle
 * listeners are notified here. notifyStart and notifyStop call each one while holding that set's
 * lock, and they log and skip any listener that throws, so one failure does not stop the rest.
 */
package app.platform.events;

import app.platform.listeners.ActivityListener;
import app.platform.listeners.LifecycleListener;
import app.platform.listeners.NetworkEventListener;
import app.platform.listeners.NetworkListener;
import app.platform.listeners.ReadyListener;
import app.platform.listeners.StateListener;
import app.transport.connect.WhisperLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ListenerRegistry {
    public final Set<ActivityListener> activityListeners = Collections.synchronizedSet(new HashSet());
    public final Set<ReadyListener> startListeners = Collections.synchronizedSet(new HashSet());
    /**
     * The platform manager iterates this set when it dispatches network events, locking it the
     * same way.
     */
    public final Set<NetworkEventListener> networkListeners = Collections.synchronizedSet(new HashSet());
    public final Set<LifecycleListener> lifecycleListeners = Collections.synchronizedSet(new HashSet());
    public final Set<NetworkListener> appListeners = Collections.synchronizedSet(new HashSet());
    public final Set<Object> objectListeners = Collections.synchronizedSet(new HashSet());
    public final Set<StateListener> filterListeners = Collections.synchronizedSet(new HashSet());

    public ListenerRegistry() {
    }

    public void notifyStart() {
        // Iterating a synchronized set needs its lock held for the whole loop; without it, a
        // concurrent add or remove could throw ConcurrentModificationException.
        synchronized(this.lifecycleListeners) {
            for(LifecycleListener listener : this.lifecycleListeners) {
                try {
                    listener.onStart();
                } catch (Exception e) {
                    WhisperLogger.error("EventManager", "Exception when calling listener :" + listener, (Throwable)null);
                }
            }

        }
    }

    public void notifyStop() {
        synchronized(this.lifecycleListeners) {
            for(LifecycleListener listener : this.lifecycleListeners) {
                try {
                    listener.onStop();
                } catch (Exception e) {
                    WhisperLogger.error("EventManager", "Exception when calling listener :" + listener, (Throwable)null);
                }
            }

        }
    }
}
