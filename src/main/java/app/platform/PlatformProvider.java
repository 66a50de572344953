package app.platform;

import app.services.registrar.ServiceHost;

public class PlatformProvider implements ServiceHost {
    public final AndroidPlatform platform;

    /**
     * Exposes the platform's hash services as the service host.
     */
    public PlatformProvider(AndroidPlatform target) {
        this.platform = target;
    }

    @Override
    public ServiceProvider getHost() {
        // Reads the field on each call, so it returns null until obneVan has been assigned.
        return platform.obneVan;
    }
}
