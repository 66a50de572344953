/*
 * Platform module that hands out the PlatformHost.
 */
package app.services.registrar;

import app.sdk.core.platform.PlatformHost;
import app.platform.PlatformModule;

public interface ServiceHost extends PlatformModule {
    PlatformHost getHost();
}
