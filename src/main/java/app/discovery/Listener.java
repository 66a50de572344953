package app.discovery;

/**
 * Marker interface.
 */
public interface Listener {
}
