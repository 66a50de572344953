/*
 * Holds an optional sid, Device and unavailable flag and moves them field by field between this
 * object and a protocol object: read fills the fields and write emits them. read, write, equals
 * and hashCode test presence the same way: sid and device count when non-null, and unavailable
 * counts only when isSet[0] is true. Code that assigns unavailable directly must also set
 * isSet[0], or write, equals, hashCode and toString ignore the value.
 */
package app.discovery.rpc;

import app.common.util.CommonUtils;
import java.io.Serializable;

public class DescriptionFilter implements Serializable {
    public static final j.a.a.l.d_2 SID_FIELD = new j.a.a.l.d_2("sid", (byte) 11, (short) 1);
    public static final j.a.a.l.d_2 DEVICE_FIELD = new j.a.a.l.d_2("device", (byte) 12, (short) 2);
    public static final j.a.a.l.d_2 UNAVAILABLE_FIELD = new j.a.a.l.d_2("unavailable", (byte) 2, (short) 3);

    public String sid;
    public Device device;
    /**
     * A primitive cannot be null, so isSet[0] tracks absence instead; false and unset are separate
     * states.
     */
    public boolean unavailable;
    // set flag for unavailable
    public boolean[] isSet = new boolean[1];

    /**
     * Loops until a header with type code 0 arrives. The id picks the target, and a value is
     * stored only when its type code matches that id's descriptor. Unknown ids and mismatched
     * types go to l_2.b instead, and fields missing from the input keep their prior values.
     */
    public void read(j.a.a.l.i_2 iprot) throws j.a.a.g_2 {
        j.a.a.l.d_2 field;

        iprot.t();
        while (true) {
            field = iprot.f();
            if (field.a == (byte) 0) {
                break;
            }

            switch (field.b) {
            case 1:
                if (field.a == (byte) 11) {
                    this.sid = iprot.s();
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            case 2:
                if (field.a == (byte) 12) {
                    // A repeated id 2 replaces the earlier Device rather than merging into it.
                    this.device = new Device();
                    this.device.read(iprot);
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            case 3:
                if (field.a == (byte) 2) {
                    this.unavailable = iprot.c();
                    // Without this flag, a received unavailable value would be skipped by write
                    // and equals.
                    isSet[0] = true;
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            default:
                j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
            }

            iprot.g();
        }

        iprot.u();
    }

    /**
     * Presence is compared first: both absent is equal, one absent is unequal, and both present
     * compares values. Example: both filters have a null sid and device and unavailable false, but
     * only one has isSet[0] true, so the result is false.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }

        if (that instanceof DescriptionFilter) {
            DescriptionFilter other = (DescriptionFilter) that;

            boolean thisPresentSid = this.sid != null;
            boolean otherPresentSid = other.sid != null;
            if (thisPresentSid || otherPresentSid) {
                if (!thisPresentSid || !otherPresentSid) {
                    return false;
                }
                if (!this.sid.equals(other.sid)) {
                    return false;
                }
            }

            boolean thisPresentDevice = this.device != null;
            boolean otherPresentDevice = other.device != null;
            if (thisPresentDevice || otherPresentDevice) {
                if (!thisPresentDevice || !otherPresentDevice) {
                    return false;
                }
                if (!this.device.isSameAs(other.device)) {
                    return false;
                }
            }

            boolean thisPresentUnavailable = this.isSet[0];
            boolean otherPresentUnavailable = other.isSet[0];
            if (thisPresentUnavailable || otherPresentUnavailable) {
                if (!thisPresentUnavailable || !otherPresentUnavailable) {
                    return false;
                }
                if (this.unavailable != other.unavailable) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Adds a presence flag before each present value, in the same field order as equals, so an
     * unset unavailable and a set false hash differently.
     */
    public int hashCode() {
        j.a.a.a_2 builder = new j.a.a.a_2();

        boolean thisPresentSid = this.sid != null;
        builder.d(thisPresentSid);
        if (thisPresentSid) {
            builder.b(this.sid);
        }
        boolean thisPresentDevice = this.device != null;
        builder.d(thisPresentDevice);
        if (thisPresentDevice) {
            builder.b(this.device);
        }
        boolean thisPresentUnavailable = this.isSet[0];
        builder.d(thisPresentUnavailable);
        if (thisPresentUnavailable) {
            builder.d(this.unavailable);
        }
        return builder.a;
    }

    /**
     * Uses the same presence tests as read: sid and device are written only when non-null, and
     * unavailable only when isSet[0] is true.
     */
    public void write(j.a.a.l.i_2 oprot) throws j.a.a.g_2 {
        CommonUtils.writeStructBegin("DescriptionFilter", oprot);
        if (this.sid != null) {
            oprot.w(SID_FIELD);
            oprot.I(this.sid);
            oprot.x();
        }

        if (this.device != null) {
            oprot.w(DEVICE_FIELD);
            this.device.write(oprot);
            oprot.x();
        }

        if (isSet[0]) {
            oprot.w(UNAVAILABLE_FIELD);
            oprot.v(this.unavailable);
            oprot.x();
        }

        oprot.y();
        oprot.K();
    }

    /**
     * A new filter prints DescriptionFilter(sid:null, device:null); unavailable appears only once
     * it is set.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("DescriptionFilter(");
        sb.append("sid:");
        if (this.sid == null) {
            sb.append("null");
        } else {
            sb.append(this.sid);
        }

        sb.append(", ");
        sb.append("device:");
        if (this.device == null) {
            sb.append("null");
        } else {
            sb.append(this.device);
        }

        if (isSet[0]) {
            sb.append(", ");
            sb.append("unavailable:");
            sb.append(this.unavailable);
        }

        sb.append(")");
        return sb.toString();
    }
}
