/*
 * Holds four optional strings and two optional ints, and writes and reads them as numbered fields
 * through a protocol object. A string counts as present when it is non-null; an int counts as
 * present only when its flag in issetBitfield is true, which the setters and read turn on and no
 * method here turns off. write, read, toString, equals and hashCode all apply that presence test,
 * so an absent field is not written, printed, compared by value or hashed by value.
 */
package app.discovery.rpc;

import app.common.util.CommonUtils;
import java.io.Serializable;

public class Route implements Serializable {

    /**
     * Numbers 1 to 6 are the cases read switches on; byte 11 goes with values read by s() into
     * strings and byte 8 with the ints read by i().
     */
    public static final j.a.a.l.d_2 HARDWARE_ADDR_FIELD = new j.a.a.l.d_2(
            "hardwareAddr", (byte) 11, (short) 1);
    public static final j.a.a.l.d_2 IPV4_FIELD = new j.a.a.l.d_2("ipv4",
            (byte) 11, (short) 2);
    public static final j.a.a.l.d_2 IPV6_FIELD = new j.a.a.l.d_2("ipv6",
            (byte) 11, (short) 3);
    public static final j.a.a.l.d_2 URI_FIELD = new j.a.a.l.d_2("uri",
            (byte) 11, (short) 4);
    public static final j.a.a.l.d_2 UNSECURE_PORT_FIELD = new j.a.a.l.d_2(
            "unsecurePort", (byte) 8, (short) 5);
    public static final j.a.a.l.d_2 SECURE_PORT_FIELD = new j.a.a.l.d_2(
            "securePort", (byte) 8, (short) 6);

    public String hardwareAddr;

    public String ipv4;

    public String ipv6;

    public String uri;

    /**
     * An int cannot be null, so whether this port was given is kept in issetBitfield[0]; 0 alone
     * does not mean absent.
     */
    public int unsecurePort;

    public int securePort;

    // [0]: unsecurePort is set, [1]: securePort is set
    public boolean[] issetBitfield = new boolean[2];

    /**
     * Starts with every string null and both flags false, so write emits no fields and toString
     * gives Route().
     */
    public Route() {
    }

    /**
     * Takes the flags first, so the copy reports exactly the ports other reports; the strings are
     * shared references, which is enough since String values cannot change. other must be
     * non-null.
     */
    public Route(Route other) {
        System.arraycopy(other.issetBitfield, 0, issetBitfield, 0, other.issetBitfield.length);
        if (other.hardwareAddr != null) {
            this.hardwareAddr = other.hardwareAddr;
        }
        if (other.ipv4 != null) {
            this.ipv4 = other.ipv4;
        }
        if (other.ipv6 != null) {
            this.ipv6 = other.ipv6;
        }
        if (other.uri != null) {
            this.uri = other.uri;
        }
        this.unsecurePort = other.unsecurePort;
        this.securePort = other.securePort;
    }

    /**
     * Writes fields in number order, each string only when non-null and each port only when its
     * flag is set, then ends with y and K.
     */
    public void write(j.a.a.l.i_2 oprot) throws j.a.a.g_2 {
        CommonUtils.writeString("Route", oprot);
        if (this.hardwareAddr != null) {
            oprot.w(HARDWARE_ADDR_FIELD);
            oprot.I(this.hardwareAddr);
            oprot.x();
        }
        if (this.ipv4 != null) {
            oprot.w(IPV4_FIELD);
            oprot.I(this.ipv4);
            oprot.x();
        }
        if (this.ipv6 != null) {
            oprot.w(IPV6_FIELD);
            oprot.I(this.ipv6);
            oprot.x();
        }
        if (this.uri != null) {
            oprot.w(URI_FIELD);
            oprot.I(this.uri);
            oprot.x();
        }
        // A port set to 0 through setUnsecurePort is still written, while a port never set is left
        // out even if its int holds a value.
        if (issetBitfield[0]) {
            oprot.w(UNSECURE_PORT_FIELD);
            oprot.A(this.unsecurePort);
            oprot.x();
        }
        if (issetBitfield[1]) {
            oprot.w(SECURE_PORT_FIELD);
            oprot.A(this.securePort);
            oprot.x();
        }
        oprot.y();
        oprot.K();
    }

    /**
     * Fills fields by number until a field whose a is 0; fields absent from the message keep what
     * this object held before, and flags are only turned on here, so reading into a reused Route
     * can mix old and new values.
     */
    public void read(j.a.a.l.i_2 iprot) throws j.a.a.g_2 {
        iprot.t();
        while (true) {
            j.a.a.l.d_2 field = iprot.f();
            if (field.a == 0) {
                break;
            }
            switch (field.b) {
            case 1:
                if (field.a == 11) {
                    this.hardwareAddr = iprot.s();
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;
            case 2:
                if (field.a == 11) {
                    this.ipv4 = iprot.s();
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;
            case 3:
                if (field.a == 11) {
                    this.ipv6 = iprot.s();
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;
            case 4:
                if (field.a == 11) {
                    this.uri = iprot.s();
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;
            // Only an int field (byte 8) sets the port and its flag; any other byte leaves both
            // untouched.
            case 5:
                if (field.a == 8) {
                    this.unsecurePort = iprot.i();
                    issetBitfield[0] = true;
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;
            case 6:
                if (field.a == 8) {
                    this.securePort = iprot.i();
                    issetBitfield[1] = true;
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;
            // Unknown numbers go to l_2.b so the remaining fields can still be read.
            default:
                j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
            }
            iprot.g();
        }
        iprot.u();
    }

    /**
     * Lists only present fields, separated by a comma and space; for example, uri "u" and
     * securePort 443 with nothing else set give Route(uri:u, securePort:443), the uri printed
     * without a leading comma because first is still true.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Route(");
        boolean first = true;
        if (this.hardwareAddr != null) {
            sb.append("hardwareAddr:");
            if (this.hardwareAddr == null) {
                sb.append("null");
            } else {
                sb.append(this.hardwareAddr);
            }
            first = false;
        }
        if (this.ipv4 != null) {
            if (!first) sb.append(", ");
            sb.append("ipv4:");
            if (this.ipv4 == null) {
                sb.append("null");
            } else {
                sb.append(this.ipv4);
            }
            first = false;
        }
        if (this.ipv6 != null) {
            if (!first) sb.append(", ");
            sb.append("ipv6:");
            if (this.ipv6 == null) {
                sb.append("null");
            } else {
                sb.append(this.ipv6);
            }
            first = false;
        }
        if (uri != null) {
            if (!first) sb.append(", ");
            sb.append("uri:");
            if (this.uri == null) {
                sb.append("null");
            } else {
                sb.append(this.uri);
            }
            first = false;
        }
        if (issetBitfield[0]) {
            if (!first) sb.append(", ");
            sb.append("unsecurePort:");
            sb.append(this.unsecurePort);
            first = false;
        }
        if (issetBitfield[1]) {
            if (!first) sb.append(", ");
            sb.append("securePort:");
            sb.append(this.securePort);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Setting a port also sets its flag, which is what makes write, equals and hashCode treat it
     * as present.
     */
    public void setSecurePort(int securePort) {
        this.securePort = securePort;
        issetBitfield[1] = true;
    }

    public void setUnsecurePort(int unsecurePort) {
        this.unsecurePort = unsecurePort;
        issetBitfield[0] = true;
    }

    /**
     * Two routes are equal when every field is either absent on both or present on both with equal
     * values; for example, a route with unsecurePort set to 0 differs from one whose unsecurePort
     * was never set, though both ints are 0.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (!(object instanceof Route))
            return false;
        Route that = (Route) object;

        boolean this_present_hardwareAddr = true && (this.hardwareAddr != null);
        boolean that_present_hardwareAddr = true && (that.hardwareAddr != null);
        if (this_present_hardwareAddr || that_present_hardwareAddr) {
            if (!(this_present_hardwareAddr && that_present_hardwareAddr))
                return false;
            if (!this.hardwareAddr.equals(that.hardwareAddr))
                return false;
        }

        boolean this_present_ipv4 = true && (this.ipv4 != null);
        boolean that_present_ipv4 = true && (that.ipv4 != null);
        if (this_present_ipv4 || that_present_ipv4) {
            if (!(this_present_ipv4 && that_present_ipv4))
                return false;
            if (!this.ipv4.equals(that.ipv4))
                return false;
        }

        boolean this_present_ipv6 = true && (this.ipv6 != null);
        boolean that_present_ipv6 = true && (that.ipv6 != null);
        if (this_present_ipv6 || that_present_ipv6) {
            if (!(this_present_ipv6 && that_present_ipv6))
                return false;
            if (!this.ipv6.equals(that.ipv6))
                return false;
        }

        boolean this_present_uri = true && (this.uri != null);
        boolean that_present_uri = true && (that.uri != null);
        if (this_present_uri || that_present_uri) {
            if (!(this_present_uri && that_present_uri))
                return false;
            if (!this.uri.equals(that.uri))
                return false;
        }

        boolean this_present_unsecurePort = true && this.issetBitfield[0];
        boolean that_present_unsecurePort = true && that.issetBitfield[0];
        if (this_present_unsecurePort || that_present_unsecurePort) {
            if (!(this_present_unsecurePort && that_present_unsecurePort))
                return false;
            if (this.unsecurePort != that.unsecurePort)
                return false;
        }

        boolean this_present_securePort = true && this.issetBitfield[1];
        boolean that_present_securePort = true && that.issetBitfield[1];
        if (this_present_securePort || that_present_securePort) {
            if (!(this_present_securePort && that_present_securePort))
                return false;
            if (this.securePort != that.securePort)
                return false;
        }

        return true;
    }

    /**
     * Feeds each field's presence flag, then its value when present, into the a_2 builder in the
     * same order equals checks them, so routes equal under equals give the builder the same input.
     */
    @Override
    public int hashCode() {
        j.a.a.a_2 builder = new j.a.a.a_2();

        boolean present_hardwareAddr = true && (this.hardwareAddr != null);
        builder.d(present_hardwareAddr);
        if (present_hardwareAddr)
            builder.b(hardwareAddr);

        boolean present_ipv4 = true && (this.ipv4 != null);
        builder.d(present_ipv4);
        if (present_ipv4)
            builder.b(ipv4);

        boolean present_ipv6 = true && (this.ipv6 != null);
        builder.d(present_ipv6);
        if (present_ipv6)
            builder.b(ipv6);

        boolean present_uri = true && (this.uri != null);
        builder.d(present_uri);
        if (present_uri)
            builder.b(uri);

        boolean present_unsecurePort = true && (issetBitfield[0]);
        builder.d(present_unsecurePort);
        if (present_unsecurePort)
            builder.a(unsecurePort);

        boolean present_securePort = true && (issetBitfield[1]);
        builder.d(present_securePort);
        if (present_securePort)
            builder.a(securePort);

        return builder.a;
    }

}
