/*
 * Decodes a player status struct from a Thrift protocol: an enum-coded state, a playback
 * condition, a mute flag and a volume. read maps i32 codes onto shared PlayerState and
 * PlaybackState constants. It also records in __isset_vector whether the two primitive fields
 * arrived, because a boolean or a double has no null to mark absence. equals and toString consult
 * those flags, so an unset mute or volume counts as absent rather than as false or 0.0.
 * StatusDispatcher creates one for each onStatusChanged call and fills it through read.
 */
package app.player.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public class PlayerStatus implements Serializable {
    public PlayerState state;
    public PlaybackState condition;
    public boolean mute;
    public double volume;
    /**
     * Index 0 flags mute and index 1 flags volume; the constructor sizes the array to exactly
     * these two.
     */
    public boolean[] __isset_vector;

    /**
     * The type codes are Thrift's I32 (8, which carries enums), BOOL (2) and DOUBLE (4); ids 1 to
     * 4 match the cases in read.
     */
    public static final TField STATE_FIELD_DESC = new TField("state", (byte) 8, (short) 1);
    public static final TField CONDITION_FIELD_DESC = new TField("condition", (byte) 8, (short) 2);
    public static final TField MUTE_FIELD_DESC = new TField("mute",(byte) 2, (short) 3);
    public static final TField VOLUME_FIELD_DESC = new TField("volume", (byte) 4, (short) 4);

    public PlayerStatus() {
        this.__isset_vector = new boolean[2];
    }

    /**
     * Expects iprot at the start of the struct and returns after the STOP marker (type 0) and
     * readStructEnd. Flags are only ever set to true here and never cleared, so a reused instance
     * keeps earlier flags.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }

            switch (field.id) {
                case 1:
                    if (field.type == 8) {
                        // Codes 0 to 7 select the matching shared constant; for example, 3 yields
                        // STATE_3. An out-of-range code such as 9 sets state to null, which looks
                        // the same as a missing field.
                        switch (iprot.readI32()) {
                            case 0:
                                this.state = PlayerState.STATE_0;
                                break;
                            case 1:
                                this.state = PlayerState.STATE_1;
                                break;
                            case 2:
                                this.state = PlayerState.STATE_2;
                                break;
                            case 3:
                                this.state = PlayerState.STATE_3;
                                break;
                            case 4:
                                this.state = PlayerState.STATE_4;
                                break;
                            case 5:
                                this.state = PlayerState.STATE_5;
                                break;
                            case 6:
                                this.state = PlayerState.STATE_6;
                                break;
                            case 7:
                                this.state = PlayerState.STATE_7;
                                break;
                            default:
                                this.state = null;
                                break;
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        // Codes 0 to 5 map in order to IDLE, PLAYING, PAUSED, BUFFERING, ENDED and
                        // STOPPED; any other code sets condition to null.
                        switch (iprot.readI32()) {
                            case 0:
                                this.condition = PlaybackState.IDLE;
                                break;
                            case 1:
                                this.condition = PlaybackState.PLAYING;
                                break;
                            case 2:
                                this.condition = PlaybackState.PAUSED;
                                break;
                            case 3:
                                this.condition = PlaybackState.BUFFERING;
                                break;
                            case 4:
                                this.condition = PlaybackState.ENDED;
                                break;
                            case 5:
                                this.condition = PlaybackState.STOPPED;
                                break;
                            default:
                                this.condition = null;
                                break;
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.mute = iprot.readBool();
                        // Records presence so that equals and toString can tell a received false
                        // from a mute that was never sent.
                        this.__isset_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    // If volume arrives with another type, say as a string, it is skipped, flag 1
                    // stays false and volume keeps its previous value.
                    if (field.type == 4) {
                        this.volume = iprot.readDouble();
                        this.__isset_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj == null) return false;
        if (otherObj instanceof PlayerStatus) {
            PlayerStatus other = (PlayerStatus) otherObj;
            boolean this_present_state = this.state != null;
            boolean other_present_state = other.state != null;

            // state is compared with equals, which PlayerState leaves as identity. read assigns
            // only shared constants or null, so equal decoded codes still match.
            if ((!this_present_state && !other_present_state) || (this_present_state && other_present_state && this.state.equals(other.state))) {
                boolean this_present_condition = this.condition != null;
                boolean other_present_condition = other.condition != null;
                if ((!this_present_condition && !other_present_condition)
                        || (this_present_condition && other_present_condition && this.condition.equals(other.condition))) {
                    // For the primitives, presence comes from the flags, not from the values: two
                    // statuses with mute unset match even if their mute fields differ.
                    boolean this_present_mute = this.__isset_vector[0];
                    boolean other_present_mute = other.__isset_vector[0];
                    if ((!this_present_mute && !other_present_mute)
                            || (this_present_mute && other_present_mute && this.mute == other.mute)) {
                        boolean this_present_volume = this.__isset_vector[1];
                        boolean other_present_volume = other.__isset_vector[1];
                        // Volume uses ==, so two NaN volumes never match, while 0.0 and -0.0 do.
                        return (!this_present_volume && !other_present_volume)
                                || (this_present_volume && other_present_volume && this.volume == other.volume);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, including its flag-based rule for unset
        // primitives.
        return 0;
    }

    @Override
    public String toString() {
        // state and condition always print, while mute and volume appear only when flagged. For
        // example, both enums null, mute received as true and volume unset give
        // SimplePlayerStatus(state:null, condition:null, mute:true).
        StringBuffer sb = new StringBuffer("SimplePlayerStatus(");
        sb.append("state:");
        if (this.state == null)
            sb.append("null");
        else
            sb.append(this.state);
        sb.append(", ");
        sb.append("condition:");
        if (this.condition == null)
            sb.append("null");
        else
            sb.append(this.condition);
        if (this.__isset_vector[0]) {
            sb.append(", ");
            sb.append("mute:");
            sb.append(this.mute);
        }
        if (this.__isset_vector[1]) {
            sb.append(", ");
            sb.append("volume:");
            sb.append(this.volume);
        }
        sb.append(")");
        return sb.toString();
    }
}
