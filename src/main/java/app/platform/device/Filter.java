/*
 * Module that decides, for each string id, whether that id is allowed.
 */
package app.platform.device;

import app.platform.PlatformModule;

public interface Filter extends PlatformModule {
    boolean isAllowed(String id);
}
