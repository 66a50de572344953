package com.device.net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The app's network helper: connectivity check and the MAC addresses sent at activation.
 */
public final class NetworkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The MAC of the named interface as "AA:BB:CC:DD:EE:FF", or "" when it has none. */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            return networkInterface == null ? "" : format(networkInterface.getHardwareAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** The MAC of the first interface that has one, or "02:00:00:00:00:00". */
    public static String getDefaultMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String mac = format(networkInterface.getHardwareAddress());
                if (!mac.isEmpty()) {
                    return mac;
                }
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }

    private static String format(byte[] address) {
        if (address == null || address.length == 0) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (byte b : address) {
            mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        return mac.toString();
    }
}
