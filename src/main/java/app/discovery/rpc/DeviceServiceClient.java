/*
 * Synchronous Thrift client for the DeviceService2 operations. Each method writes one CALL message
 * with the method name and the next sequence number, writes an argument struct that holds only the
 * non-null arguments, flushes, and then blocks while reading the reply from the input protocol. A
 * reply of type EXCEPTION is rethrown as TApplicationException, and a reply whose sequence id
 * differs from the one just sent is rejected. Void methods discard every reply field.
 * Value-returning methods keep only struct field 0 and fail if it is absent, so a call on one
 * instance is always one request followed by its reply.
 */
package app.discovery.rpc;

import app.common.util.CommonUtils;
import java.util.List;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public class DeviceServiceClient implements TServiceClient, DeviceService2
{
    /**
     * Builds clients that read and write through the same protocol object, so requests and replies
     * share one transport; the two-argument constructor also accepts separate input and output
     * protocols.
     */
    public static class ClientFactory implements TServiceClientFactory
    {
        @Override
        public TServiceClient getClient(TProtocol protocol)
        {
            return new DeviceServiceClient(protocol, protocol);
        }
    }
    
    /**
     * Sends the lost device, its service list and the explorer id, then waits for an empty reply;
     * a return means the server answered without error.
     */
    @Override
    public void remoteServicesLost(Device remoteDevice, List<ServiceDescription> serviceDescriptions, String explorerId)
    throws TException
    {
        // Message type 1 is a Thrift CALL. seqId is incremented before use, so the first call on a
        // new client sends 1, and the reply check below compares against this same value.
        outputProtocol.writeMessageBegin(new TMessage("remoteServicesLost", (byte) 1, ++seqId));
        CommonUtils.writeStructBegin("remoteServicesLost_args", outputProtocol);
        // A null argument is left out entirely rather than written as an empty value, so the
        // server sees that field as absent.
        if (remoteDevice != null) {
            outputProtocol.writeFieldBegin(RemoteServicesLostArgs.remoteDeviceField);
            remoteDevice.write(outputProtocol);
            outputProtocol.writeFieldEnd();
        }
        if (serviceDescriptions != null) {
            outputProtocol.writeFieldBegin(RemoteServicesLostArgs.serviceDescriptionsField);
            // The list header states element type 12 (struct) and the element count before any
            // element is written; with three descriptions the header says 3 and three structs
            // follow. A null element throws NullPointerException from description.write after the
            // header has gone out.
            outputProtocol.writeListBegin(new TList((byte) 12, serviceDescriptions.size()));
            for (ServiceDescription description : serviceDescriptions) {
                description.write(outputProtocol);
            }
            outputProtocol.writeListEnd();
            outputProtocol.writeFieldEnd();
        }
        if (explorerId != null) {
            outputProtocol.writeFieldBegin(RemoteServicesLostArgs.explorerIdField);
            outputProtocol.writeString(explorerId);
            outputProtocol.writeFieldEnd();
        }
        // The stop marker ends the argument struct; without it the server's reader would treat the
        // following bytes as another field header.
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        // Pushes the buffered request onto the transport; the reply is read straight after, so the
        // request must have left fully before the read blocks.
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        // Type 3 is a Thrift EXCEPTION reply. Its body is decoded as a TApplicationException and
        // the message is closed before the throw, so the input is left at a message boundary.
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        // Error type 4 is Thrift's bad-sequence-id code. A reply carrying any other id than the
        // one just sent is refused instead of being taken as this call's answer.
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "remoteServicesLost failed: out of sequence response");
        }
        // The void result carries no fields; skip whatever arrives.
        inputProtocol.readStructBegin();
        // Reads field headers until type 0, the STOP marker; each non-stop field must be consumed
        // so that the next header read starts at the right byte.
        while (true) {
            byte fieldType = inputProtocol.readFieldBegin().type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                return;
            }
            // skip consumes one value of the given type, recursing into nested structs, lists and
            // maps; Integer.MAX_VALUE as the depth limit means nesting of any depth is skipped
            // without error.
            TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * Writes the same request and void-reply sequence as remoteServicesLost, with the listener as
     * the only argument field; the DeviceCallback serializes itself as a struct.
     */
    @Override
    public void deregisterUserListener(DeviceCallback listener)
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("deregisterUserListener", (byte) 1, ++seqId));
        CommonUtils.writeStructBegin("deregisterUserListener_args", outputProtocol);
        if (listener != null) {
            outputProtocol.writeFieldBegin(DeregisterListenerArgs.listenerField);
            listener.write(outputProtocol);
            outputProtocol.writeFieldEnd();
        }
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "deregisterUserListener failed: out of sequence response");
        }
        inputProtocol.readStructBegin();
        while (true) {
            byte fieldType = inputProtocol.readFieldBegin().type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                return;
            }
            TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * Returns the DeviceCallback decoded from reply field 0, or throws; it never returns null.
     */
    @Override
    public DeviceCallback getDataExporterFor(String sid)
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("getDataExporterFor", (byte) 1, ++seqId));
        CommonUtils.writeStructBegin("getDataExporterFor_args", outputProtocol);
        if (sid != null) {
            outputProtocol.writeFieldBegin(DataProviderArgs.sidField);
            outputProtocol.writeString(sid);
            outputProtocol.writeFieldEnd();
        }
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getDataExporterFor failed: out of sequence response");
        }
        // Stays null until a struct-typed field 0 has been read, which is how the stop branch
        // tells whether a result arrived.
        DeviceCallback result = null;
        inputProtocol.readStructBegin();
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                // Error type 5 is Thrift's missing-result code. A reply holding only field 1, for
                // example, has that field skipped, reaches STOP with result still null, and lands
                // here instead of returning null.
                if (result == null) {
                    throw new TApplicationException(5, "getDataExporterFor failed: unknown result");
                }
                return result;
            }
            // Only the struct-typed field 0 holds the result.
            if (field.id != 0 || fieldType != 12) {
                // Any other id, or id 0 with a non-struct type such as a string, is skipped, so a
                // type mismatch ends in the missing-result error instead of a misread stream.
                TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            } else {
                // A fresh object is created for each matching field, so if field 0 appears twice,
                // the later one replaces the earlier one.
                result = new DeviceCallback();
                result.read(inputProtocol);
            }
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * Same request and reply handling as getDataExporterFor, but the sid goes under
     * FindServiceArgs.sidField and field 0 is decoded as a ServiceDescription.
     */
    @Override
    public ServiceDescription getLocalService(String sid)
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("getLocalService", (byte) 1, ++seqId));
        CommonUtils.writeStructBegin("getLocalService_args", outputProtocol);
        if (sid != null) {
            outputProtocol.writeFieldBegin(FindServiceArgs.sidField);
            outputProtocol.writeString(sid);
            outputProtocol.writeFieldEnd();
        }
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getLocalService failed: out of sequence response");
        }
        ServiceDescription result = null;
        inputProtocol.readStructBegin();
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                if (result == null) {
                    throw new TApplicationException(5, "getLocalService failed: unknown result");
                }
                return result;
            }
            if (field.id != 0 || fieldType != 12) {
                TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            } else {
                result = new ServiceDescription();
                result.read(inputProtocol);
            }
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * Takes no arguments and returns the Device decoded from reply field 0, with the same
     * missing-result error when it is absent.
     */
    @Override
    public Device getFullDeviceInfo()
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("getFullDeviceInfo", (byte) 1, ++seqId));
        // The whole argument struct comes from CommonUtils.writeEmptyStruct; unlike the methods
        // with arguments, no field stop or struct end is written here before the message end.
        CommonUtils.writeEmptyStruct("getFullDeviceInfo_args", outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getFullDeviceInfo failed: out of sequence response");
        }
        Device result = null;
        inputProtocol.readStructBegin();
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                if (result == null) {
                    throw new TApplicationException(5, "getFullDeviceInfo failed: unknown result");
                }
                return result;
            }
            if (field.id != 0 || fieldType != 12) {
                TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            } else {
                result = new Device();
                result.read(inputProtocol);
            }
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * Copies both arguments into RegisterListenerArgs2 first and writes from that holder's fields,
     * then expects an empty reply.
     */
    @Override
    public void registerUserListener(DeviceCallback listener, boolean returnUserInfo)
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("registerUserListener", (byte) 1, ++seqId));
        RegisterListenerArgs2 args = new RegisterListenerArgs2(listener, returnUserInfo);
        CommonUtils.writeStructBegin("registerUserListener_args", outputProtocol);
        if (args.listener != null) {
            outputProtocol.writeFieldBegin(RegisterListenerArgs2.listenerField);
            args.listener.write(outputProtocol);
            outputProtocol.writeFieldEnd();
        }
        // Written without any check because a primitive boolean has no absent state: false is sent
        // explicitly, not left out.
        outputProtocol.writeFieldBegin(RegisterListenerArgs2.returnUserInfoField);
        outputProtocol.writeBool(args.returnUserInfo);
        outputProtocol.writeFieldEnd();
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "registerUserListener failed: out of sequence response");
        }
        inputProtocol.readStructBegin();
        while (true) {
            byte fieldType = inputProtocol.readFieldBegin().type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                return;
            }
            TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * The only argument is a boolean, so the argument struct always holds exactly one field; the
     * reply's field 0 is decoded as UserInfo.
     */
    @Override
    public UserInfo getCurrentUserInfo(boolean returnUserinfo)
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("getCurrentUserInfo", (byte) 1, ++seqId));
        GetUserInfoArgs args = new GetUserInfoArgs(returnUserinfo);
        CommonUtils.writeStructBegin("getCurrentUserInfo_args", outputProtocol);
        outputProtocol.writeFieldBegin(GetUserInfoArgs.returnUserInfoField);
        outputProtocol.writeBool(args.returnUserInfo);
        outputProtocol.writeFieldEnd();
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getCurrentUserInfo failed: out of sequence response");
        }
        UserInfo result = null;
        inputProtocol.readStructBegin();
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                if (result == null) {
                    throw new TApplicationException(5, "getCurrentUserInfo failed: unknown result");
                }
                return result;
            }
            if (field.id != 0 || fieldType != 12) {
                TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            } else {
                result = new UserInfo();
                result.read(inputProtocol);
            }
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * A second argument-free call; it decodes reply field 0 as a DeviceRecord and throws the
     * missing-result error when that field is absent.
     */
    @Override
    public DeviceRecord getDeviceServices()
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("getDeviceServices", (byte) 1, ++seqId));
        CommonUtils.writeEmptyStruct("getDeviceServices_args", outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getDeviceServices failed: out of sequence response");
        }
        DeviceRecord result = null;
        inputProtocol.readStructBegin();
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                if (result == null) {
                    throw new TApplicationException(5, "getDeviceServices failed: unknown result");
                }
                return result;
            }
            if (field.id != 0 || fieldType != 12) {
                TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            } else {
                result = new DeviceRecord();
                result.read(inputProtocol);
            }
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * Returns the DeviceRecord from reply field 0 for the given sid; a null sid sends an argument
     * struct with no fields.
     */
    @Override
    public DeviceRecord getDeviceServicesBySid(String sid)
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("getDeviceServicesBySid", (byte) 1, ++seqId));
        CommonUtils.writeStructBegin("getDeviceServicesBySid_args", outputProtocol);
        if (sid != null) {
            outputProtocol.writeFieldBegin(GetServicesBySidArgs.sidField);
            outputProtocol.writeString(sid);
            outputProtocol.writeFieldEnd();
        }
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "getDeviceServicesBySid failed: out of sequence response");
        }
        DeviceRecord result = null;
        inputProtocol.readStructBegin();
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                if (result == null) {
                    throw new TApplicationException(5, "getDeviceServicesBySid failed: unknown result");
                }
                return result;
            }
            if (field.id != 0 || fieldType != 12) {
                TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            } else {
                result = new DeviceRecord();
                result.read(inputProtocol);
            }
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * Sends a DeviceRecord and receives one back, so a single round trip carries a record in each
     * direction; either argument is left out when null.
     */
    @Override
    public DeviceRecord exchangeDeviceServices(DeviceRecord deviceServices, String explorerId)
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("exchangeDeviceServices", (byte) 1, ++seqId));
        CommonUtils.writeStructBegin("exchangeDeviceServices_args", outputProtocol);
        if (deviceServices != null) {
            outputProtocol.writeFieldBegin(DeviceServicesArgs.deviceServicesField);
            deviceServices.write(outputProtocol);
            outputProtocol.writeFieldEnd();
        }
        if (explorerId != null) {
            outputProtocol.writeFieldBegin(DeviceServicesArgs.explorerIdField);
            outputProtocol.writeString(explorerId);
            outputProtocol.writeFieldEnd();
        }
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "exchangeDeviceServices failed: out of sequence response");
        }
        DeviceRecord result = null;
        inputProtocol.readStructBegin();
        while (true) {
            TField field = inputProtocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                if (result == null) {
                    throw new TApplicationException(5, "exchangeDeviceServices failed: unknown result");
                }
                return result;
            }
            if (field.id != 0 || fieldType != 12) {
                TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            } else {
                result = new DeviceRecord();
                result.read(inputProtocol);
            }
            inputProtocol.readFieldEnd();
        }
    }

    
    /**
     * Same wire layout as remoteServicesLost, with RegisterDeviceArgs field descriptors and a
     * different method name, which is what the server dispatches on.
     */
    @Override
    public void remoteServicesFound(Device remoteDevice, List<ServiceDescription> serviceDescriptions, String explorerId)
    throws TException
    {
        outputProtocol.writeMessageBegin(new TMessage("remoteServicesFound", (byte) 1, ++seqId));
        CommonUtils.writeStructBegin("remoteServicesFound_args", outputProtocol);
        if (remoteDevice != null) {
            outputProtocol.writeFieldBegin(RegisterDeviceArgs.remoteDeviceField);
            remoteDevice.write(outputProtocol);
            outputProtocol.writeFieldEnd();
        }
        if (serviceDescriptions != null) {
            outputProtocol.writeFieldBegin(RegisterDeviceArgs.serviceDescriptionsField);
            outputProtocol.writeListBegin(new TList((byte) 12, serviceDescriptions.size()));
            for (ServiceDescription description : serviceDescriptions) {
                description.write(outputProtocol);
            }
            outputProtocol.writeListEnd();
            outputProtocol.writeFieldEnd();
        }
        if (explorerId != null) {
            outputProtocol.writeFieldBegin(RegisterDeviceArgs.explorerIdField);
            outputProtocol.writeString(explorerId);
            outputProtocol.writeFieldEnd();
        }
        outputProtocol.writeFieldStop();
        outputProtocol.writeStructEnd();
        outputProtocol.writeMessageEnd();
        outputProtocol.trans_.flush();
        TMessage msg = inputProtocol.readMessageBegin();
        if (msg.type == 3) {
            TApplicationException ex = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw ex;
        }
        if (msg.seqid != seqId) {
            throw new TApplicationException(4, "remoteServicesFound failed: out of sequence response");
        }
        inputProtocol.readStructBegin();
        while (true) {
            byte fieldType = inputProtocol.readFieldBegin().type;
            if (fieldType == 0) {
                inputProtocol.readStructEnd();
                inputProtocol.readMessageEnd();
                return;
            }
            TProtocolUtil.skip(inputProtocol, fieldType, Integer.MAX_VALUE);
            inputProtocol.readFieldEnd();
        }
    }

    /**
     * seqId is not set here and starts at the int default 0, so the first request on a new
     * instance carries 1.
     */
    public DeviceServiceClient(TProtocol inputProtocol, TProtocol outputProtocol)
    {
        this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    public TProtocol inputProtocol;
    public TProtocol outputProtocol;
    /**
     * Shared by every method and compared against the reply right after each send. After
     * Integer.MAX_VALUE calls the increment wraps to Integer.MIN_VALUE, and the check still passes
     * because the same wrapped value is both sent and compared.
     */
    public int seqId;
}
