package app.platform.listeners;

/**
 * Empty listener type with no callbacks, kept in its own registry set.
 */
public interface StateListener {
}
