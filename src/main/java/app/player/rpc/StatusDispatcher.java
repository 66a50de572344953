/*
 * Serves incoming Thrift calls by method name: onStatusChanged is handled, and any other name gets
 * an exception reply. For onStatusChanged it decodes the argument struct (processor id,
 * PlayerStatus, timestamp), looks the device up by processor id in WhisperPlayAdapter.devices, and
 * passes the converted status to each of that device's listeners, writing no reply. A
 * TProtocolException raised inside the try is answered with a PROTOCOL_ERROR exception and makes
 * process return false.
 */
package app.player.rpc;

import android.util.Log;

import app.player.discovery.impl.PlayerDeviceImpl;
import app.player.discovery.impl.ProcessorHandle;
import app.player.discovery.impl.WhisperPlayAdapter;
import app.whisper.model.StatusListener;

import java.util.Objects;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

public class StatusDispatcher<I extends ProcessorHandle> implements TProcessor {

    public StatusDispatcher(ProcessorHandle processor) {
        this.device = processor;
    }

    /**
     * Only checked for null before dispatch; the listeners come from the device found by
     * processorId, not from this handle.
     */
    public ProcessorHandle device;

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
        // These locals collect the arguments as fields arrive in any order; any field never sent
        // is still null or 0 when listeners are called.
        PlayerStatus status = null;
        long timestamp = 0;
        String processorId = null;

        TMessage msg = iprot.readMessageBegin();

        try {
            if (msg.name.equals("onStatusChanged")) {

                iprot.readStructBegin();

                while (true) {
                    TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();

                        // Throws NullPointerException before any listener runs if no handle was
                        // given.
                        Objects.requireNonNull(this.device);
                        // When this lookup returns null, no listener is notified, but the call
                        // still returns true.
                        PlayerDeviceImpl actualDevice = WhisperPlayAdapter.devices.get(processorId);

                        // Notify listeners.
                        if (actualDevice != null) {
                            for (StatusListener listener : actualDevice.listeners) {
                                // Each listener runs in its own try, so a failing listener is
                                // logged and the rest still receive the update.
                                try {
                                    listener.onStatusChange(actualDevice.convertStatus(status), timestamp);
                                } catch (Exception ex) {
                                    Log.e("PlayerDeviceImpl", "Error calling status listener", ex);
                                }
                            }
                        }

                        return true;
                    }

                    switch (field.id) {
                        case 1:
                            if (field.type == 11) { // Read processorId
                                processorId = iprot.readString();
                            } else { // Skip this field
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            }
                            break;


                        case 2:
                            // Type 12 is STRUCT; PlayerStatus.read consumes the nested struct up
                            // to its own STOP marker.
                            if (field.type == 12) { // Read value struct.
                                status = new PlayerStatus();
                                status.read(iprot);
                            } else { // Skip this field
                                TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                            }
                            break;
                        case 3:
                            // Type 10 is I64; the timestamp is handed to listeners unchanged.
                            if (field.type == 10) {
                                timestamp = iprot.readI64();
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

            // The argument struct of an unknown method is skipped whole, so the input stays
            // aligned for the next message.
            TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
            iprot.readMessageEnd();

            // Code 1 is UNKNOWN_METHOD and message type 3 is EXCEPTION; echoing seqid lets the
            // caller match the reply to its request.
            TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();

        } catch (TProtocolException ex) {
            // Closes the incoming message before replying; code 7 is PROTOCOL_ERROR and carries
            // the exception's message.
            iprot.readMessageEnd();

            TApplicationException x = new TApplicationException(7, ex.getMessage());
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();

            return false;
        }

        return true;
    }
}
