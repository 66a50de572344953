/*
 * Marker interface parameterized by a platform component type, with no members.
 */
package app.platform;

public interface Platform2<T extends PlatformComponent> {
}
