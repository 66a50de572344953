/*
 * Declares a platform module that authorizes a request, builds client and server transports,
 * sessions and channels for a ServiceDescription, sets a device id, and describes or builds
 * property objects; the behavior comes from implementations.
 */
package app.cache.transport;

import app.discovery.rpc.Device;
import app.discovery.rpc.ServiceDescription;
import app.platform.PlatformModule;
import j.a.a.g_2;
import j.a.a.n.c_2;
import j.a.a.n.e_2;
import j.a.a.n.f_2;

import java.util.Map;

public interface ChannelFactory extends PlatformModule {

    /**
     * Reports its outcome through AuthorizationData.result instead of a return code, and may also
     * throw g_2.
     */
    Authorization.AuthorizationData authorize(e_2 eVar, Object obj, String str, Map<String, String> map) throws g_2;

    CymeRenTransport createTransport(e_2 newTransport, String str, ServiceDescription description, Device device, Device device2, String str2, String str3, String str4, int i, String str5, String str6, String sessionToken) throws f_2;

    /**
     * TransportManager.buildTransport calls this with a null activeChannel and both flags true,
     * and only after checking that PlatformManager has this component.
     */
    CymeRenServerTransport createSecureSocket(c_2 transport, ChannelHandle activeChannel, String str, boolean deleteAfterIdle, boolean secureSocket);

    Object createSession(Device device, ServiceDescription description, e_2 transport) throws f_2;

    void setDeviceId(String path) throws f_2;

    Object createChannel(ServiceDescription config) throws f_2;

    String describe(Object obj);

    Object buildProperties(Map<String, String> map);
}
