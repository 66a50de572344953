/*
 * Platform contract exposing transports by name, a domain string and registrar services by name.
 */
package app.services.registrar;

import app.discovery.Transport;
import app.platform.Platform;
import app.sdk.core.platform.PlatformComponent;

import java.util.Map;

public interface ServiceDirectory<T extends PlatformComponent<?>> extends Platform<T>{
    Map<String, Transport> getServices();

    String getDomain();

    Map<String, RegistrarService> getRegistrars();
}
