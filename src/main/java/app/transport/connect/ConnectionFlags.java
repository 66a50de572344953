/*
 * Holds four independent boolean connection flags, all false unless a caller sets them; instances
 * can be copied field by field, and toString prints each flag as a label and value in a fixed
 * order.
 */
package app.transport.connect;

import app.common.util.CommonUtils;

public class ConnectionFlags {
    public boolean mobilePref = false;
    public boolean bluetooth = false;
    public boolean wifiEth = false;
    public boolean wifiEthMobile = false;

    @Override
    public String toString() {
        return CommonUtils.newBuilder("WifiEth = ")
                   .append(wifiEth).append(" WifiEthMobile = ")
                   .append(wifiEthMobile).append(" BT = ")
                   .append(bluetooth).append(" MobilePref = ")
                   .append(mobilePref).toString();
    }

    /**
     * Copies each flag so the two objects change independently afterwards; a null argument throws
     * NullPointerException.
     */
    public ConnectionFlags(final ConnectionFlags other) {
        this.mobilePref = other.mobilePref;
        this.bluetooth = other.bluetooth;
        this.wifiEth = other.wifiEth;
        this.wifiEthMobile = other.wifiEthMobile;
    }

    public ConnectionFlags() {
        mobilePref = false;
        bluetooth = false;
        wifiEth = false;
        wifiEthMobile = false;
    }
}
