package app.network.receiver;

import app.transport.connect.ConnectionFlags;
import app.transport.connect.WhisperLogger;

/**
 * <code>Ipv4ConfirmRunnable</code> sends back a connectivity change after confirming an IPv4
 * address is available.
 */
public class Ipv4ConfirmRunnable implements Runnable {

    /** Instance of the receiver to notify */
    public final NetworkStateChangeListener receiver;

    /**
     * Construct a runnable passing in the {@link NetworkStateChangeListener} instance to call back.
     */
    public Ipv4ConfirmRunnable(NetworkStateChangeListener receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        WhisperLogger.info3("NetworkStateChangeListener",
                "IPv4 address availability confirmed - posting connectivity change", null);
        // Copy the flags now, so later edits to receiver.state cannot change what this event
        // reports.
        ConnectionFlags flags = new ConnectionFlags(receiver.state);
        // Hand the event to the receiver's handler so dispatch happens on that thread, not on the
        // executor thread that waited for the address.
        receiver.handler.post(new ConnectivityChangePoster(receiver, flags));
    }

}
