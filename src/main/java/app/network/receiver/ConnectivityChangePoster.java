package app.network.receiver;

import app.platform.PlatformManager;
import app.state.AppConstants;
import app.transport.connect.ConnectionFlags;
import app.transport.connect.WhisperLogger;

/**
 * <code>ConnectivityChangePoster</code> is used to dispatch the current set of
 * {@link ConnectionFlags} event on the {@link NetworkStateChangeListener} receiver thread
 */
public class ConnectivityChangePoster implements Runnable {

    /** Instance of the receiver to notify */
    public final NetworkStateChangeListener receiver;
    /** Event describing new connectivity state */
    public final ConnectionFlags event;

    /**
     * Construct a runnable passing in a {@link ConnectionFlags} object to dispatch
     * @param flags the connectivity state to send
     */
    public ConnectivityChangePoster(NetworkStateChangeListener receiver, ConnectionFlags flags) {
        this.receiver = receiver;
        this.event = flags;
    }

    @Override
    public void run() {

        // Holding the receiver's monitor keeps the logged state and the dispatch from interleaving
        // with other posters that lock the same receiver.
        synchronized (receiver) {
            WhisperLogger.debug("NetworkStateChangeListener", receiver.state.toString(), null);
            // The event is the snapshot given at construction, which can differ from the
            // receiver.state logged just above.
            PlatformManager.getInstance().dispatchNetworkEvent(event);
            String tag = AppConstants.TAG;
            // Acquire and release the shared state lock
            synchronized (AppConstants.StateLock.LOCK) {}
        }
    }
}
