/*
 * Supplies the array of transports that a caller should manage.
 */
package app.discovery;

public interface TransportProvider {
    Transport[] getTransports();
}
