/*
 * Empty marker interface for the module types kept in the platform's module maps.
 */
package app.platform;

public interface PlatformModule {
}
