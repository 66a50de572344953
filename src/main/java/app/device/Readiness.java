/*
 * A single readiness query, which DeviceService extends and DefaultDevice answers with false.
 */
package app.device;

public interface Readiness {
    boolean isReady();
}
