/*
 * Empty interface; PlatformProvider.getHost returns this type.
 */
package app.platform;

public interface ServiceProvider {
}
