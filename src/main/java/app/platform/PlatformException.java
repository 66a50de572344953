/*
 * Unchecked exception with no message, thrown by getModule for classes that are not registered.
 */
package app.platform;

public class PlatformException extends RuntimeException {
}
