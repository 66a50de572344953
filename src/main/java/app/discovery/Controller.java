/*
 * Contract for a labeled component whose status can be refreshed and then read.
 */
package app.discovery;

public interface Controller {
    void refreshStatus();

    String getStatus();

    String getLabel();
}
