/*
 * Holds a sid, friendly name, access level, security, flags, version, minimum supported version
 * and app data, and moves them field by field between this object and a protocol object. read
 * stores each known field whose type code matches and records the five numeric fields in isSet.
 * write always emits accessLevel, version, security and flags, emits strings only when non-null,
 * and emits minSupportedVersion only when isSet[4] is true. isSameAs, equals and hashCode follow
 * the same presence rules.
 */
package app.discovery.rpc;

import app.common.util.CommonUtils;
import java.io.Serializable;

public class ServiceDescription implements Serializable {
    public static final j.a.a.l.d_2 SID_FIELD = new j.a.a.l.d_2("sid", (byte) 11, (short) 1);
    public static final j.a.a.l.d_2 FRIENDLY_NAME_FIELD = new j.a.a.l.d_2("friendlyName", (byte) 11, (short) 2);
    public static final j.a.a.l.d_2 ACCESS_LEVEL_FIELD = new j.a.a.l.d_2("accessLevel", (byte) 8, (short) 3);
    public static final j.a.a.l.d_2 SECURITY_FIELD = new j.a.a.l.d_2("security", (byte) 8, (short) 6);
    public static final j.a.a.l.d_2 FLAGS_FIELD = new j.a.a.l.d_2("flags", (byte) 8, (short) 7);
    /**
     * The descriptors are declared out of id order; read switches on ids and write lists fields
     * explicitly, so declaration order has no effect.
     */
    public static final j.a.a.l.d_2 VERSION_FIELD = new j.a.a.l.d_2("version", (byte) 6, (short) 4);
    public static final j.a.a.l.d_2 MIN_SUPPORTED_VERSION_FIELD = new j.a.a.l.d_2("minSupportedVersion", (byte) 6, (short) 8);
    public static final j.a.a.l.d_2 APP_DATA_FIELD = new j.a.a.l.d_2("appData", (byte) 11, (short) 9);

    public String sid;
    public String friendlyName;
    /**
     * accessLevel, security, flags and version are compared, hashed and written by value whether
     * or not their isSet flags are true. Within this class, only read, the constructors and the
     * setters raise those flags.
     */
    public int accessLevel;
    public int security;
    public int flags;
    public short version;
    /**
     * minSupportedVersion is the only numeric field whose presence flag, isSet[4], decides whether
     * it is compared, hashed, written and printed.
     */
    public short minSupportedVersion;
    public String appData;
    // set flags for accessLevel, security, flags, version and minSupportedVersion, in that order
    public boolean[] isSet = new boolean[5];

    /**
     * Ends at a header with type code 0. Ids run 1 to 4 and 6 to 9; id 5 has no case and goes to
     * the default l_2.b call like any unknown id, as does a known id whose type code differs from
     * its descriptor. Fields absent from the input keep whatever the object held before.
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
                if (field.a == (byte) 11) {
                    this.friendlyName = iprot.s();
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            case 3:
                if (field.a == (byte) 8) {
                    // Each accepted numeric field raises its flag, so an input that carries the
                    // field marks it present even when the value is 0.
                    this.accessLevel = iprot.i();
                    isSet[0] = true;
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            case 4:
                if (field.a == (byte) 6) {
                    this.version = iprot.h();
                    // isSet indices follow the order in the field comment, not the ids: id 4
                    // (version) sets index 3, id 6 (security) index 1, id 7 (flags) index 2, and
                    // id 8 index 4.
                    isSet[3] = true;
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            case 6:
                if (field.a == (byte) 8) {
                    this.security = iprot.i();
                    isSet[1] = true;
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            case 7:
                if (field.a == (byte) 8) {
                    this.flags = iprot.i();
                    isSet[2] = true;
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            case 8:
                if (field.a == (byte) 6) {
                    this.minSupportedVersion = iprot.h();
                    isSet[4] = true;
                } else {
                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                }
                break;

            case 9:
                if (field.a == (byte) 11) {
                    this.appData = iprot.s();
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
     * The strings and minSupportedVersion are compared with presence first: both absent matches
     * and one absent fails. accessLevel, security, flags and version compare values only, so an
     * object given setAccessLevel(0) matches a default object whose accessLevel is 0 and unset. A
     * null argument gives false.
     */
    public boolean isSameAs(ServiceDescription other) {
        if (other == null) {
            return false;
        }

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

        boolean thisPresentFriendlyName = this.friendlyName != null;
        boolean otherPresentFriendlyName = other.friendlyName != null;
        if (thisPresentFriendlyName || otherPresentFriendlyName) {
            if (!thisPresentFriendlyName || !otherPresentFriendlyName) {
                return false;
            }
            if (!this.friendlyName.equals(other.friendlyName)) {
                return false;
            }
        }

        if (this.accessLevel != other.accessLevel) {
            return false;
        }

        if (this.security != other.security) {
            return false;
        }

        if (this.flags != other.flags) {
            return false;
        }

        if (this.version != other.version) {
            return false;
        }

        boolean thisPresentMinSupportedVersion = this.isSet[4];
        boolean otherPresentMinSupportedVersion = other.isSet[4];
        if (thisPresentMinSupportedVersion || otherPresentMinSupportedVersion) {
            if (!thisPresentMinSupportedVersion || !otherPresentMinSupportedVersion) {
                return false;
            }
            if (this.minSupportedVersion != other.minSupportedVersion) {
                return false;
            }
        }

        boolean thisPresentAppData = this.appData != null;
        boolean otherPresentAppData = other.appData != null;
        if (thisPresentAppData || otherPresentAppData) {
            if (!thisPresentAppData || !otherPresentAppData) {
                return false;
            }
            if (!this.appData.equals(other.appData)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each field adds a presence flag and then its value, in isSameAs order. The four value-only
     * fields use a constant true flag, so they are hashed whatever isSet says, just as isSameAs
     * compares them.
     */
    public int hashCode() {
        j.a.a.a_2 builder = new j.a.a.a_2();

        boolean thisPresentSid = this.sid != null;
        builder.d(thisPresentSid);
        if (thisPresentSid) {
            builder.b(this.sid);
        }
        boolean thisPresentFriendlyName = this.friendlyName != null;
        builder.d(thisPresentFriendlyName);
        if (thisPresentFriendlyName) {
            builder.b(this.friendlyName);
        }
        boolean present_accessLevel = true;
        builder.d(present_accessLevel);
        if (present_accessLevel) {
            builder.a(accessLevel);
        }
        boolean present_security = true;
        builder.d(present_security);
        if (present_security) {
            builder.a(security);
        }
        boolean present_flags = true;
        builder.d(present_flags);
        if (present_flags) {
            builder.a(flags);
        }
        boolean present_version = true;
        builder.d(present_version);
        if (present_version) {
            builder.c(version);
        }
        boolean present_minSupportedVersion = isSet[4];
        builder.d(present_minSupportedVersion);
        if (present_minSupportedVersion) {
            builder.c(minSupportedVersion);
        }
        boolean thisPresentAppData = appData != null;
        builder.d(thisPresentAppData);
        if (thisPresentAppData) {
            builder.b(appData);
        }
        return builder.a;
    }

    /**
     * Zeroes the four always-written fields and leaves every isSet flag false. minSupportedVersion
     * is 0 by Java default and the strings are null, so a new object writes only accessLevel,
     * version, security and flags.
     */
    public ServiceDescription() {
        this.isSet = new boolean[5];
        this.accessLevel = 0;

        this.security = 0;

        this.flags = 0;

        this.version = 0;
    }

    /**
     * other must be non-null. Its flags are copied, and the strings become shared references; Java
     * strings cannot change, so the copy keeps the same text.
     */
    public ServiceDescription(ServiceDescription other) {
        this.isSet = new boolean[5];
        System.arraycopy(other.isSet, 0, this.isSet, 0, other.isSet.length);
        if (other.sid != null) {
            this.sid = other.sid;
        }
        if (other.friendlyName != null) {
            this.friendlyName = other.friendlyName;
        }
        this.accessLevel = other.accessLevel;

        this.security = other.security;

        this.flags = other.flags;

        this.version = other.version;

        this.minSupportedVersion = other.minSupportedVersion;

        if (other.appData != null) {
            this.appData = other.appData;
        }
    }

    /**
     * Marks accessLevel, security, flags and version as set. minSupportedVersion and appData stay
     * unset, so write omits them until they are given values.
     */
    public ServiceDescription(String sid,
                              String friendlyName,
                              int accessLevel,
                              int security,
                              int flags,
                              short version) {
        this();
        this.sid = sid;
        // the given friendly name is taken over
        this.friendlyName = friendlyName;
        this.accessLevel = accessLevel;
        this.isSet[0] = true;
        this.security = security;
        this.isSet[1] = true;
        this.flags = flags;
        this.isSet[2] = true;
        this.version = version;
        this.isSet[3] = true;
    }

    /**
     * Each setter updates the value and its isSet flag together. setVersion marks index 3, not 4,
     * because index 4 belongs to minSupportedVersion.
     */
    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        this.isSet[0] = true;
    }

    public void setSecurity(int security) {
        this.security = security;
        this.isSet[1] = true;
    }

    public void setVersion(short version) {
        this.version = version;
        this.isSet[3] = true;
    }

    /**
     * Any ServiceDescription, subclasses included, is compared with isSameAs; other types and null
     * give false.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ServiceDescription) {
            return this.isSameAs((ServiceDescription) that);
        }
        return false;
    }

    /**
     * The struct name written is Description, not the class name. Fields go out in id order 1, 2,
     * 3, 4, 6, 7, 8, 9, so version falls between accessLevel and security.
     */
    public void write(j.a.a.l.i_2 oprot) throws j.a.a.g_2 {
        CommonUtils.writeStructBegin("Description", oprot);
        if (this.sid != null) {
            oprot.w(SID_FIELD);
            oprot.I(this.sid);
            oprot.x();
        }

        if (this.friendlyName != null) {
            oprot.w(FRIENDLY_NAME_FIELD);
            oprot.I(this.friendlyName);
            oprot.x();
        }

        oprot.w(ACCESS_LEVEL_FIELD);
        oprot.A(this.accessLevel);
        oprot.x();
        oprot.w(VERSION_FIELD);
        oprot.z(this.version);
        oprot.x();
        oprot.w(SECURITY_FIELD);
        oprot.A(this.security);
        oprot.x();
        oprot.w(FLAGS_FIELD);
        oprot.A(this.flags);
        oprot.x();
        if (isSet[4]) {
            oprot.w(MIN_SUPPORTED_VERSION_FIELD);
            oprot.z(this.minSupportedVersion);
            oprot.x();
        }
        if (this.appData != null) {
            oprot.w(APP_DATA_FIELD);
            oprot.I(this.appData);
            oprot.x();
        }

        oprot.y();
        oprot.K();
    }

    /**
     * Example: a new object prints Description(sid:null, friendlyName:null, accessLevel:0,
     * security:0, flags:0, version:0). minSupportedVersion is appended only when set, and appData
     * only when non-null, and the print order differs from the write order.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("Description(");
        sb.append("sid:");
        if (this.sid == null) {
            sb.append("null");
        } else {
            sb.append(this.sid);
        }

        sb.append(", ");
        sb.append("friendlyName:");
        if (this.friendlyName == null) {
            sb.append("null");
        } else {
            sb.append(this.friendlyName);
        }

        sb.append(", ");
        sb.append("accessLevel:");
        sb.append(this.accessLevel);

        sb.append(", ");
        sb.append("security:");
        sb.append(this.security);

        sb.append(", ");
        sb.append("flags:");
        sb.append(this.flags);

        sb.append(", ");
        sb.append("version:");
        sb.append(this.version);

        if (isSet[4]) {
            sb.append(", ");
            sb.append("minSupportedVersion:");
            sb.append(this.minSupportedVersion);
        }
        if (this.appData != null) {
            sb.append(", ");
            sb.append("appData:");
            if (this.appData == null) {
                sb.append("null");
            } else {
                sb.append(this.appData);
            }

        }

        sb.append(")");
        return sb.toString();
    }
}
