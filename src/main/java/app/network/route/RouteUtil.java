package app.network.route;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.discovery.rpc.Route;
import app.transport.connect.WhisperLogger;
import base.util.CompareUtils;

/**
 * Provides a central location for utility methods that help to extract or parse information about
 * a given network route.
 */
public class RouteUtil {
    /** Context used to look up the Wi-Fi service */
    public final Context context;
    /** Generated uri equivalent of the route */
    public final String uri;

    /**
     * Creates a new <code>RouteUtil</code> instance from the provided {@link Route} instance.
     *
     * @param route
     *            Route object containing device network address data
     * @param context
     *            Context used to read the current Wi-Fi connection
     */
    public RouteUtil(Route route, Context context) {
        this.context = context;
        String ssid = getWifiSsid();

        // A route needs an IPv4 address and at least one port that is set and not negative, either
        // unsecure or secure.
        boolean routeInvalid = route.ipv4 == null
                || ((!route.issetBitfield[0] || route.unsecurePort < 0) && (!route.issetBitfield[1] || route.securePort < 0));
        if (routeInvalid) {
            WhisperLogger.info3("RouteUtil", "Incomplete or null inet route", null);
            uri = null;
        } else {
            // No URI is built without a usable SSID, so a route is only described while Wi-Fi
            // reports a connection.
            String encSsid = CompareUtils.encode(ssid);
            if (CompareUtils.isNullOrEmpty(encSsid)) {
                WhisperLogger.info3("RouteUtil", "Invalid local SSID", null);
                uri = null;
            } else {
                String encMac = CompareUtils.encode(route.hardwareAddr);
                String ipv4 = route.ipv4;
                int unsecPort = route.unsecurePort;
                int secPort = route.securePort;

                WhisperLogger.debug("RouteUtil", "Created uri for local inet route", null);
                uri = "uri:urn:inet-endpoint:ssid:" + encSsid + ":mac:" + encMac + ":ipv4:" + ipv4
                        + ":unsec:" + unsecPort + ":sec:" + secPort;
            }
        }
    }

    /**
     * Gets the current connection's SSID
     *
     * @return String of the current network's SSID, applicable if WiFi is enabled
     */
    public String getWifiSsid() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String ssid = null;
        if (wifiInfo != null) {
            // Android returns the SSID in double quotes when it can be read as UTF-8, so the value
            // may include those quotes.
            ssid = wifiInfo.getSSID();
        }
        return ssid;
    }
}
