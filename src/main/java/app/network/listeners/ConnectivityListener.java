package app.network.listeners;

import app.platform.PlatformModule;

/**
 * <code>ConnectivityListener</code> provides an interface used to listen for and react to network
 * connectivity events.
 */
public interface ConnectivityListener extends PlatformModule {
}
