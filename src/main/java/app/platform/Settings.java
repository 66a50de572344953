/*
 * Namespace for a three-value Scope enum and an empty Marker interface.
 */
package app.platform;

public interface Settings {
    public static enum Scope {
        AppLocal,
        DeviceGlobal,
        Default;

        private Scope() {
        }
    }

    public static interface Marker {
    }
}
