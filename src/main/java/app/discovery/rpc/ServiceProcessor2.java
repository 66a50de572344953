/*
 * Serves incoming Thrift calls against a DeviceService2 handler: process reads one message, picks
 * a branch by method name, decodes that call's argument struct field by field, calls the matching
 * handler method, and writes a REPLY holding the result or an empty struct. An unknown method name
 * gets an EXCEPTION reply instead. A TProtocolException caught during the exchange becomes a
 * protocol-error EXCEPTION reply. In each named branch all input is read, struct begin, fields up
 * to STOP, struct end, message end, before the handler runs and output starts. The handler field
 * is the only state, set by the constructor and used by every call.
 */
package app.discovery.rpc;

import java.util.ArrayList;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Dispatch is a chain of string comparisons on the message name; no per-call data is kept in
 * fields, so successive process calls on one instance do not affect each other.
 */
public class ServiceProcessor2 <I extends DeviceService2> implements TProcessor {

    /**
     * Receives every decoded call; being public and non-final, replacing it changes which object
     * serves later messages.
     */
    public DeviceService2 handler;

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
        // The sequence id is copied into every reply so the caller can pair the reply with its
        // request.
        TMessage msg = iprot.readMessageBegin();
        int seqid = msg.seqid;
        // Becomes true only when the try block runs to its end, so the catch path always returns
        // false.
        boolean processed = false;
        try {
            // Field type codes: 0 STOP, 2 BOOL, 11 STRING, 12 STRUCT, 15 LIST.
            // Message type codes: 2 REPLY, 3 EXCEPTION.
            if (msg.name.equals("getFullDeviceInfo")) {
                // No arguments are expected here; the loop just skips whatever fields arrive until
                // STOP, which keeps the stream aligned if a client sends extra fields.
                iprot.readStructBegin();
                while (true) {
                    byte type = iprot.readFieldBegin().type;
                    // Type 0 marks the end of the argument struct; only then are struct and
                    // message closed and the handler called.
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        Device result = handler.getFullDeviceInfo();
                        // Message type 2 is REPLY, and the reply struct is named after the method
                        // with a _result suffix.
                        oprot.writeMessageBegin(new TMessage("getFullDeviceInfo", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("getFullDeviceInfo_result"));
                        // A null result writes no success field, so the reply struct holds only
                        // STOP.
                        if (result != null) {
                            oprot.writeFieldBegin(FullDeviceInfoResult.field);
                            result.write(oprot);
                            oprot.writeFieldEnd();
                        }
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    // Any field is skipped with nesting depth effectively unbounded; readFieldEnd
                    // must still follow so the field is closed before the next readFieldBegin.
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("registerUserListener")) {
                iprot.readStructBegin();
                // Defaults used when a field never arrives: notifyMe false and listener null, both
                // passed to the handler as they stand.
                boolean notifyMe = false;
                DeviceCallback listener = null;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        handler.registerUserListener(listener, notifyMe);
                        // The reply carries no value, just an empty result struct acknowledging
                        // the call.
                        oprot.writeMessageBegin(new TMessage("registerUserListener", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("registerUserListener_result"));
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    // Field 1 must be a struct to become the listener and field 2 a bool to become
                    // notifyMe; a known id with the wrong type is skipped, leaving the default,
                    // and a repeated field overwrites the earlier value.
                    short id = field.id;
                    if (id != 1) {
                        if (id == 2 && type == 2) {
                            notifyMe = iprot.readBool();
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        }
                    } else if (type == 12) {
                        // A fresh DeviceCallback is built for each occurrence and filled by its
                        // own read from the stream.
                        listener = new DeviceCallback();
                        listener.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    }
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("deregisterUserListener")) {
                iprot.readStructBegin();
                DeviceCallback listener = null;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        handler.deregisterUserListener(listener);
                        oprot.writeMessageBegin(new TMessage("deregisterUserListener", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("deregisterUserListener_result"));
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    // Only field 1 of struct type is accepted; any other id or type is skipped, so
                    // an absent or mistyped listener reaches the handler as null.
                    if (field.id != 1 || type != 12) {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    } else {
                        listener = new DeviceCallback();
                        listener.read(iprot);
                    }
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("getCurrentUserInfo")) {
                iprot.readStructBegin();
                // Stays false unless field 1 arrives with bool type.
                boolean returnUserinfo = false;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        UserInfo result = handler.getCurrentUserInfo(returnUserinfo);
                        oprot.writeMessageBegin(new TMessage("getCurrentUserInfo", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("getCurrentUserInfo_result"));
                        if (result != null) {
                            // The success field uses ServiceDescriptorResult's descriptor, id 0
                            // and struct type, and the UserInfo writes itself as that struct.
                            oprot.writeFieldBegin(ServiceDescriptorResult.field);
                            result.write(oprot);
                            oprot.writeFieldEnd();
                        }
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    if (field.id != 1 || type != 2) {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    } else {
                        returnUserinfo = iprot.readBool();
                    }
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("getLocalService")) {
                iprot.readStructBegin();
                // Stays null unless field 1 arrives as a string, and the handler then receives
                // that null.
                String sid = null;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        ServiceDescription result = handler.getLocalService(sid);
                        oprot.writeMessageBegin(new TMessage("getLocalService", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("getLocalService_result"));
                        if (result != null) {
                            oprot.writeFieldBegin(LocalServiceResult.field);
                            result.write(oprot);
                            oprot.writeFieldEnd();
                        }
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    if (field.id != 1 || type != 11) {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    } else {
                        sid = iprot.readString();
                    }
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("getDeviceServices")) {
                // Another argument-free call: every incoming field is skipped until STOP.
                iprot.readStructBegin();
                while (true) {
                    byte type = iprot.readFieldBegin().type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        DeviceRecord result = handler.getDeviceServices();
                        oprot.writeMessageBegin(new TMessage("getDeviceServices", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("getDeviceServices_result"));
                        if (result != null) {
                            oprot.writeFieldBegin(DeviceServicesResult.field);
                            result.write(oprot);
                            oprot.writeFieldEnd();
                        }
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("exchangeDeviceServices")) {
                iprot.readStructBegin();
                // deviceServices comes from field 1 as a struct and explorerId from field 2 as a
                // string; either may stay null if missing or mistyped.
                DeviceRecord deviceServices = null;
                String explorerId = null;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        DeviceRecord result = handler.exchangeDeviceServices(deviceServices, explorerId);
                        oprot.writeMessageBegin(new TMessage("exchangeDeviceServices", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("exchangeDeviceServices_result"));
                        if (result != null) {
                            oprot.writeFieldBegin(ServicesResult.field);
                            result.write(oprot);
                            oprot.writeFieldEnd();
                        }
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    // Example: fields (1, STRUCT) then (2, STRING) fill both values; a field (2,
                    // I32) falls to the skip branch and explorerId stays null.
                    short id = field.id;
                    if (id != 1) {
                        if (id == 2 && type == 11) {
                            explorerId = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        }
                    } else if (type == 12) {
                        deviceServices = new DeviceRecord();
                        deviceServices.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    }
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("getDeviceServicesBySid")) {
                iprot.readStructBegin();
                // Filled only from field 1 of string type; otherwise the handler gets null.
                String sid = null;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        DeviceRecord result = handler.getDeviceServicesBySid(sid);
                        oprot.writeMessageBegin(new TMessage("getDeviceServicesBySid", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("getDeviceServicesBySid_result"));
                        if (result != null) {
                            oprot.writeFieldBegin(ServicesBySidResult.field);
                            result.write(oprot);
                            oprot.writeFieldEnd();
                        }
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    if (field.id != 1 || type != 11) {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    } else {
                        sid = iprot.readString();
                    }
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("remoteServicesFound")) {
                iprot.readStructBegin();
                // Three arguments are read: field 1 struct as device, field 2 list as services,
                // field 3 string as explorerId; each missing one reaches the handler as null.
                Device device = null;
                ArrayList<ServiceDescription> services = null;
                String explorerId = null;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        handler.remoteServicesFound(device, services, explorerId);
                        oprot.writeMessageBegin(new TMessage("remoteServicesFound", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("remoteServicesFound_result"));
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    short id = field.id;
                    if (id != 1) {
                        if (id != 2) {
                            if (id == 3 && type == 11) {
                                explorerId = iprot.readString();
                            } else {
                                TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            }
                        } else if (type == 15) {
                            // readListBegin supplies the element count; exactly that many
                            // ServiceDescription structs are read in order. Example: a header of
                            // size 3 pre-sizes the ArrayList to 3 and calls read three times,
                            // giving a list of 3; a size of 0 gives an empty, non-null list.
                            TList list = iprot.readListBegin();
                            services = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                ServiceDescription service = new ServiceDescription();
                                service.read(iprot);
                                services.add(service);
                            }
                            // The list is closed with readListEnd before readFieldEnd closes field
                            // 2.
                            iprot.readListEnd();
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        }
                    } else if (type == 12) {
                        device = new Device();
                        device.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    }
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("remoteServicesLost")) {
                iprot.readStructBegin();
                // Decoded exactly like remoteServicesFound; only the handler method and the reply
                // name differ.
                Device device = null;
                ArrayList<ServiceDescription> services = null;
                String explorerId = null;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        handler.remoteServicesLost(device, services, explorerId);
                        oprot.writeMessageBegin(new TMessage("remoteServicesLost", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("remoteServicesLost_result"));
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    short id = field.id;
                    if (id != 1) {
                        if (id != 2) {
                            if (id == 3 && type == 11) {
                                explorerId = iprot.readString();
                            } else {
                                TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                            }
                        } else if (type == 15) {
                            TList list = iprot.readListBegin();
                            services = new ArrayList<>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                ServiceDescription service = new ServiceDescription();
                                service.read(iprot);
                                services.add(service);
                            }
                            iprot.readListEnd();
                        } else {
                            TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                        }
                    } else if (type == 12) {
                        device = new Device();
                        device.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    }
                    iprot.readFieldEnd();
                }
            } else if (msg.name.equals("getDataExporterFor")) {
                iprot.readStructBegin();
                // dataProvider is taken from field 1 as a string, and the reply's success field
                // carries the returned DeviceCallback as a struct.
                String dataProvider = null;
                while (true) {
                    TField field = iprot.readFieldBegin();
                    byte type = field.type;
                    if (type == 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        DeviceCallback result = handler.getDataExporterFor(dataProvider);
                        oprot.writeMessageBegin(new TMessage("getDataExporterFor", (byte) 2, seqid));
                        oprot.writeStructBegin(new TStruct("getDataExporterFor_result"));
                        if (result != null) {
                            oprot.writeFieldBegin(ExporterResult.field);
                            result.write(oprot);
                            oprot.writeFieldEnd();
                        }
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        break;
                    }
                    if (field.id != 1 || type != 11) {
                        TProtocolUtil.skip(iprot, type, Integer.MAX_VALUE);
                    } else {
                        dataProvider = iprot.readString();
                    }
                    iprot.readFieldEnd();
                }
            } else {
                // The unknown call's arguments are skipped as one whole struct so the input stream
                // stays aligned before the error reply is written.
                TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
                iprot.readMessageEnd();
                // Code 1 is UNKNOWN_METHOD in TApplicationException; the reply uses message type
                // 3, EXCEPTION, with the incoming name and seqid.
                TApplicationException error = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                error.write(oprot);
                oprot.writeMessageEnd();
            }
            // One flush per message, after the whole reply is written, pushes out any output the
            // transport has buffered.
            oprot.getTransport().flush();
            processed = true;
        } catch (TProtocolException e) {
            // Closes the incoming message, then replies with code 7, PROTOCOL_ERROR, carrying the
            // exception's message, under the same name and seqid.
            iprot.readMessageEnd();
            TApplicationException error = new TApplicationException(7, e.getMessage());
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
            error.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
        }
        return processed;
    }

    /**
     * Stores the manager as the handler with no null check, so a null manager only fails when a
     * named method's branch calls it; unknown names never touch the handler.
     */
    public ServiceProcessor2(DeviceService2 manager) {
        this.handler = manager;
    }
}
