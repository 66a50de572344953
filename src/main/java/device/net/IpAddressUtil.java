/*
 * Finds the device's first usable IPv4 address. It scans network interfaces in enumeration order
 * and keeps only those whose names begin with wlan or eth. It returns the first address that is
 * IPv4, not loopback and not link-local, or null when nothing qualifies or enumeration fails.
 */
package device.net;

import app.transport.connect.WhisperLogger;
import util.CompareUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpAddressUtil {
    private static final String TAG = "DeviceUtil";

    public static String getLocalIpAddress() {
        String ipAddress = null;
        try {
            Enumeration<NetworkInterface> allInterfaces = NetworkInterface.getNetworkInterfaces();
            while (allInterfaces.hasMoreElements()) {
                NetworkInterface intf = allInterfaces.nextElement();
                String name = intf.getName();
                // Case-insensitive prefix match: wlan0 and ETH1 pass, while rmnet0 and lo do not.
                if (!CompareUtils.isEmpty(name) && name.matches("(?i)(wlan|eth).*")) {
                    Enumeration<InetAddress> inetAddresses = intf.getInetAddresses();
                    while (true) {
                        if (!inetAddresses.hasMoreElements()) {
                            break;
                        }
                        InetAddress inetAddress = inetAddresses.nextElement();
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && (inetAddress instanceof Inet4Address)) {
                            WhisperLogger.debug(TAG, "ip address=" + inetAddress.getHostAddress(), null);
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // Either exception is logged, and the method falls through to return null.
            WhisperLogger.error(TAG, "getLocalIPAddress() failed", e);
        }
        return ipAddress;
    }
}
