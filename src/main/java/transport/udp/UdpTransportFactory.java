/*
 * Creates UDP channels and converts between connection strings and routes. openChannel returns a
 * receiving server when no route is given. With a route, it returns a sending client aimed at the
 * IPv4 address, or at the IPv6 address when IPv4 is empty, on the route's unsecure port; with
 * neither address it returns null. serialize turns an opened server's local port and this device's
 * UUID into a "udp" URI. lookup reverses that: it finds the device named by the URI host and
 * copies its "inet" route with the URI port as the unsecure port. The factory reports itself as
 * unavailable and not connected. Its connection, socket, settings, handle and serial-name queries
 * return null, and negotiate throws.
 */
package transport.udp;

import app.transport.connect.ConnectionFlags;
import app.platform.core.connect.DeviceUtil;
import app.platform.core.connect.Logger;
import app.discovery.rpc.Device;
import app.discovery.rpc.Route;
import app.cache.transport.ChannelProperties;
import app.cache.transport.ConnectableTransport;
import app.cache.transport.ManagedTransport;
import app.cache.transport.TransportConfig;
import lib.text.CompareUtils;

import j.a.a.n.c_2;
import j.a.a.n.e_2;
import j.a.a.n.f_2;

import java.net.URI;
import java.net.URISyntaxException;

public class UdpTransportFactory implements ConnectableTransport {
    public UdpTransportFactory() {
    }

    @Override
    public e_2 openChannel(TransportConfig settingsInfo) throws f_2 {
        // A null config is treated like a config without a route.
        Route settings = settingsInfo == null ? null : settingsInfo.settings;
        if(settings == null) {
            return new UdpServerTransport();
        }
        String ipv4 = settings.ipv4;
        String ipv6 = settings.ipv6;
        if(CompareUtils.isEmpty(ipv4) && CompareUtils.isEmpty(ipv6)) {
            // A route with no address at all gives no channel.
            return null;
        }
        if(CompareUtils.isEmpty(ipv4) == false ) {
            return new UdpClientTransport(ipv4, settings.unsecurePort);
        } else if(CompareUtils.isEmpty(ipv6) == false) {
            return new UdpClientTransport(ipv6, settings.unsecurePort);
        } else {
            return null;
        }
    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException unless other is a ManagedTransport.
        return getDescriptor().compareTo(((ManagedTransport) other).getDescriptor());
    }

    @Override
    public ChannelProperties getDescriptor() {
        ChannelProperties result = new ChannelProperties();
        /*
        Usable as a data channel, marked as unreliable.
         */
        result.properties.put(ChannelProperties.PropertyKey.DATA_CHANNEL, true);
        // false here marks the channel as unreliable.
        result.properties.put(ChannelProperties.PropertyKey.DATA_CHANNEL_RELIABILITY, false);

        return result;
    }

    @Override
    public boolean isConnected() {
        // Fixed answers; neither depends on any socket state.
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void addListener(ConnectionFlags listener) {
        // No notification on UDP channel creation
    }

    @Override
    public c_2 getConnection() throws f_2 {
        return null;
    }

    @Override
    public c_2 getSocket() throws f_2 {
        return null;
    }

    @Override
    public Route getSettingsInfo() throws f_2 {
        return null;
    }

    @Override
    public e_2 openSocket(TransportConfig settings) throws f_2 {
        // Same as openChannel, so a null route again gives a server.
        return openChannel(settings);
    }

    @Override
    public void start() {
        Logger.debug("TUDPTransportFactory", "UDP Transport factory started",null);
    }

    @Override
    public void stop() {
        Logger.debug("TUDPTransportFactory", "UDP Transport factory stopped",null);
    }

    @Override
    public String serialize(e_2 socket) throws f_2 {
        if(socket instanceof UdpServerTransport) {
            try {
                // The server must already be opened with j(); until then its socket is null.
                int localPort = ((UdpServerTransport)socket).socket.getLocalPort();
                // DatagramSocket reports -1 once the socket is closed.
                if(localPort == -1) {
                    throw new f_2("Transport doesn't contain a valid port");
                }
                URI uri = new URI("udp", null, DeviceUtil.getLocalUuid(), localPort, null, null, null);
                return uri.toString();
            } catch (URISyntaxException e) {
                throw new f_2("Could not create a String connection info", e);
            }
        } else {
            throw new f_2("Unsupported class as param");
        }
    }

    @Override
    public Route lookup(String strConnectionInfo) throws f_2 {
        if(CompareUtils.isEmpty(strConnectionInfo)) {
            return null;
        }
        // URI.create throws IllegalArgumentException for a malformed string rather than f_2.
        URI uriConnectionInfo = URI.create(strConnectionInfo);
        if(!"udp".equals(uriConnectionInfo.getScheme())) {
            throw new f_2("Communication channel id :" + uriConnectionInfo.getScheme() + " is not supported by " + this);
        }
        String remoteId = uriConnectionInfo.getHost();
        Device deviceConnectionInfo = DeviceUtil.lookUpDevice(remoteId);
        if(deviceConnectionInfo != null && deviceConnectionInfo.routes != null && deviceConnectionInfo.routes.containsKey("inet")) {
            Route settings = deviceConnectionInfo.routes.get("inet");
            // Copies the route, so setting the ports does not change the stored device route.
            Route udpConnection = new Route(settings);
            udpConnection.setUnsecurePort(uriConnectionInfo.getPort());
            // -1 means the returned route has no secure port.
            udpConnection.setSecurePort(-1);
            return udpConnection;
        }
        // Also reached when the device is unknown or has no "inet" route.
        throw new f_2("Device :" + remoteId + " is not reacheable");
    }

    @Override
    public String negotiate(c_2 connection, boolean isServer) throws f_2 {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }

    @Override
    public String getName() {
        return "udp";
    }

    @Override
    public Route createHandle(String connectionInfo, e_2 channel) {
        return null;
    }

    @Override
    public String getSerialName(Route serverConnectionInfo) {
        return null;
    }
}
