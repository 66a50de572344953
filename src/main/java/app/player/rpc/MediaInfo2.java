/*
 * Holds three optional string fields of a Thrift struct and fills them from a protocol stream.
 * read consumes field headers until the STOP marker, stores ids 1 to 3 only when their wire type
 * is STRING, and skips anything else. equals and toString treat a null field as absent.
 */
package app.player.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public class MediaInfo2 implements Serializable {
    /**
     * Null means the value was not received, since read assigns a field only when both its id and
     * its type match.
     */
    public String source;
    public String metadata;
    public String extra;

    public static final TField SOURCE_DESC = new TField("source", (byte) 11, (short) 1);
    public static final TField METADATA_DESC = new TField("metadata", (byte) 11, (short) 2);
    public static final TField EXTRA_DESC = new TField("extra", (byte) 11, (short) 3);

    public MediaInfo2() {
    }

    /**
     * Expects iprot to be positioned at the start of a struct. Fields the stream omits keep
     * whatever value they already had, so a reused instance can mix old and new data.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true) {
            TField field = iprot.readFieldBegin();
            // Type 0 is Thrift's STOP marker, which ends the field list; readStructEnd must follow
            // so the protocol's struct nesting stays balanced.
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }

            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.source = iprot.readString();
                    } else {
                        // A known id with the wrong wire type is skipped rather than read, which
                        // keeps the stream aligned and leaves the field unchanged.
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.metadata = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        extra = iprot.readString();
                    } else {
                       TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids, for example a field 4 sent by a newer peer, are consumed and
                    // ignored.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == null) return false;
        if (otherObj instanceof MediaInfo2) {
            MediaInfo2 other = (MediaInfo2) otherObj;
            boolean this_present_source = this.source != null;
            boolean other_present_source = other.source != null;

            // A field matches when both sides are null, or when both are non-null and equal; for
            // example, source null against "a" fails. Any mismatch falls through to return false.
            if ((!this_present_source && !other_present_source) || (this_present_source && other_present_source && this.source.equals(other.source))) {
                boolean this_present_metadata = this.metadata != null;
                boolean other_present_metadata = other.metadata != null;

                if ((!this_present_metadata && !other_present_metadata)
                        || (this_present_metadata && other_present_metadata && this.metadata.equals(other.metadata))) {
                    boolean this_present_extra = this.extra != null;
                    boolean other_present_extra = other.extra != null;

                    return (!this_present_extra && !other_present_extra)
                            || (this_present_extra && other_present_extra && this.extra.equals(other.extra));
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals.
        return 0;
    }

    @Override
    public String toString() {
        // Null fields print as the word null; for example, source "a", metadata null and extra "x"
        // give SimplePlayerMediaInfo(source:a, metadata:null, extra:x).
        StringBuffer sb = new StringBuffer("SimplePlayerMediaInfo(");
        sb.append("source:");
        if (this.source == null)
            sb.append("null");
        else
            sb.append(this.source);
        sb.append(", ");
        sb.append("metadata:");
        if (this.metadata == null)
            sb.append("null");
        else
            sb.append(this.metadata);
        sb.append(", ").append("extra:");
        if (this.extra == null)
            sb.append("null");
        else
            sb.append(extra);
        sb.append(")");
        return sb.toString();

    }
}
