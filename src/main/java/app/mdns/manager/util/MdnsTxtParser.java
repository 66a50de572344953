/*
 * Wraps a resolved mDNS service: at construction it copies every TXT property into a plain map,
 * next to the callback it was given. Static helpers read integers from TXT values and fall back to
 * a default on bad input. The static Random is also shared with MdnsManager to seed its sequence.
 */
package app.mdns.manager.util;

import app.sdk.core.jmdns.MdnsServiceInfo;
import app.discovery.jmdns.MdnsRecord;
import app.transport.connect.WhisperLogger;
import common.text.CompareUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MdnsTxtParser{
    public MdnsRecord callback;
    public Map<String, String> txtRecords;
    public MdnsServiceInfo jmdnsHost;
    public static final Random random;
    
    /**
     * The map is filled once here, so later changes to jmdnsHost are not reflected in txtRecords.
     */
    public MdnsTxtParser(final MdnsServiceInfo jmdnsHost, final MdnsRecord callback) {
        super();
        this.jmdnsHost = jmdnsHost;
        this.callback = callback;
        final HashMap<String, String> txtRecords = new HashMap<String, String>();
        final Enumeration<String> propertyNames = jmdnsHost.getPropertyNames();
        while (propertyNames.hasMoreElements()) {
            final String s = propertyNames.nextElement();
            txtRecords.put(s, jmdnsHost.getPropertyString(s));
        }
        this.txtRecords = txtRecords;
    }

    /**
     * "5" returns 5; "x" is logged and returns n; an empty value returns n with no log.
     */
    public static int parseIntOrDefault(final String s, final int n) {
        int intValue = n;
        if (!CompareUtils.isEmpty(s)) {
            try {
                intValue = Integer.valueOf(s);
            }
            catch (NumberFormatException ex) {
                WhisperLogger.error("AndroidMdnsUtil", "Can't parse int from txt=" + s, null);
                intValue = n;
            }
        }
        return intValue;
    }

    /**
     * Returns -1 for a null or empty map and for a "dpv" value that is missing or not numeric.
     */
    public static int getProtocolVersion(final Map<String, String> map) {
        int parseIntOrDefault;
        if (map == null || map.isEmpty()) {
            parseIntOrDefault = -1;
        }
        else {
            parseIntOrDefault = parseIntOrDefault(map.get("dpv"), -1);
        }
        return parseIntOrDefault;
    }

    static {
        random = new Random();
    }
}
