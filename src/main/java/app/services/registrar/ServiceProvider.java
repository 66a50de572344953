/*
 * Platform module exposing a services registry and a storage backend; MdnsManager reads the
 * account id through it.
 */
package app.services.registrar;

import app.platform.PlatformModule;
import app.platform.ServicesProvider;
import app.platform.StorageBackend;

public interface ServiceProvider extends PlatformModule{
    ServicesProvider getServiceRegistry();

    StorageBackend getConfig();
}
