/*
 * Represents an error reply from the player; PlayerClient's recv methods read it from the input
 * protocol and then throw it. read takes fields until one whose a is 0 arrives, keeping field 1 as
 * an ErrorCode and field 2 as the message. Everything else goes to l_2.b. getMessage, toString and
 * equals all work from those two fields.
 */
package app.player.rpc;

import j.a.a.g_2;
import j.a.a.l.l_2;
import java.io.Serializable;

public class SimplePlayerException extends Exception implements Serializable {
    public static final j.a.a.l.d_2 ERROR_FIELD = new j.a.a.l.d_2("error", (byte)8, (short)1);
    public static final j.a.a.l.d_2 MESSAGE_FIELD = new j.a.a.l.d_2("message", (byte)11, (short)2);
    public ErrorCode errorCode;
    public String message;

    /**
     * Called by PlayerClient right after iprot.f() has returned field 1 with an a of 12; the
     * caller calls iprot.g() once this returns. The method brackets its own loop with t() and u()
     * and calls g() after each field.
     */
    public void read(j.a.a.l.i_2 iprot) throws g_2 {
        iprot.t();

        while(true) {
            j.a.a.l.d_2 field = iprot.f();
            if(field.a == 0) {
                iprot.u();
                return;
            }

            switch(field.b) {
                case 1:
                    if(field.a == 8) {
                        // Only 0, 1 and 2 map to the shared constants. Any other number, say 7,
                        // leaves errorCode null instead of failing. Reusing the constants lets
                        // equals, which compares codes by reference, match codes that were read
                        // separately.
                        switch(iprot.i()) {
                            case 0:
                                this.errorCode = ErrorCode.UNKNOWN;
                                break;
                            case 1:
                                this.errorCode = ErrorCode.INVALID_ARGUMENT;
                                break;
                            case 2:
                                this.errorCode = ErrorCode.UNSUPPORTED;
                                break;
                            default:
                                this.errorCode = null;
                        }
                    } else {
                        l_2.b(iprot, field.a, 2147483647);
                    }
                    break;
                case 2:
                    if(field.a == 11) {
                        // If field 2 appears twice, the later value replaces the earlier one.
                        this.message = iprot.s();
                    } else {
                        l_2.b(iprot, field.a, 2147483647);
                    }
                    break;
                default:
                    l_2.b(iprot, field.a, 2147483647);
            }

            iprot.g();
        }
    }

    /**
     * Returns the message read from field 2, because no constructor here passes a message to
     * Exception. It is null when the reply had no field 2.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        // Prints null for either missing field. errorCode goes through ErrorCode's own toString,
        // which ErrorCode does not override.
        StringBuffer ret = new StringBuffer("SimplePlayerException(");
        ret.append("error:");
        if(this.errorCode == null) {
            ret.append("null");
        } else {
            ret.append(this.errorCode);
        }

        ret.append(", ");
        ret.append("message:");
        if(this.message == null) {
            ret.append("null");
        } else {
            ret.append(this.message);
        }

        ret.append(")");
        return ret.toString();
    }

    @Override
    public boolean equals(Object that) {
        if(that == null) {
            return false;
        } else if(!(that instanceof SimplePlayerException)) {
            return false;
        } else {
            SimplePlayerException other = (SimplePlayerException)that;
            boolean this_present_errorCode = this.errorCode != null;
            boolean that_present_errorCode = other.errorCode != null;
            // Unequal when exactly one side has an errorCode, or when both do and equals fails on
            // them. Since ErrorCode keeps Object's equals, the two codes match only when they are
            // the same instance.
            if((this_present_errorCode || that_present_errorCode) && (!this_present_errorCode || !that_present_errorCode || !this.errorCode.equals(other.errorCode))) {
                return false;
            } else {
                boolean this_present_message = this.message != null;
                boolean that_present_message = other.message != null;
                if(!this_present_message && !that_present_message) {
                    return true;
                } else {
                    // When both messages are present, their text is compared; when only one is
                    // present, the exceptions are unequal. For example, (UNKNOWN, null) equals
                    // (UNKNOWN, null) but not (UNKNOWN, "x").
                    return !this_present_message || !that_present_message?false:this.message.equals(other.message);
                }
            }
        }
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
