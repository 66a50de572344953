/*
 * Empty listener type with no callbacks, kept in its own registry set.
 */
package app.platform.listeners;

public interface ActivityListener {
}
