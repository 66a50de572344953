/*
 * Serves remote calls for a device and service discovery interface by reading one framed call from
 * an input protocol, decoding its arguments, invoking the matching method on a DeviceManager and
 * writing a reply to an output protocol. process forwards to dispatch, which branches on the call
 * name read from the message header. Each branch follows the same order: read the argument struct
 * field by field, skipping unknown or mistyped fields, end the inbound message, call the handler,
 * then write a result struct echoing the caller's sequence id and flush. Unknown names and
 * protocol decoding errors are answered with an application error instead.
 */
package app.discovery.rpc;

import j.a.a.TApplicationException;
import j.a.a.TException;
import j.a.a.TProcessor;
import j.a.a.l.TField;
import j.a.a.l.TList;
import j.a.a.l.TMessage;
import j.a.a.l.TProtocol;
import j.a.a.l.TProtocolException;
import j.a.a.l.TProtocolUtil;
import j.a.a.l.TStruct;
import java.util.ArrayList;
import java.util.List;

public class ServiceProcessor<I extends DeviceManager>
  implements TProcessor
{
  /**
   * Receives every decoded call; it is public and reassignable, so replacing it changes which
   * object serves all later calls handled by this processor.
   */
  public DeviceManager handler;
  
  /**
   * Stores the handler as given; no null check is made, so a null handler would only fail when the
   * first known call reaches its handler invocation.
   */
  public ServiceProcessor(DeviceManager handler)
  {
    this.handler = handler;
  }
  
  /**
   * Handles exactly one inbound message per call by delegating to dispatch with no preset header,
   * and returns dispatch's result (false only after a protocol error was answered).
   */
  @Override
  public boolean process(TProtocol in, TProtocol out)
    throws TException
  {
    return dispatch(in, out, null);
  }
  
  // Reads one call from in, runs it on the handler and writes the reply to out.
  // The message argument is not used; the call header is always read from in.
  public boolean dispatch(TProtocol in, TProtocol out, TMessage message)
    throws TException
  {
    // The header supplies both the call name used to pick a branch and the sequence id that every
    // reply must echo so the caller can match it to its request.
    TMessage header = in.readMessageBegin();
    int seqid = header.seqid;
    try
    {
      // Arguments are a struct whose fields may arrive in any order; the loop keeps the last value
      // seen per field id, so a duplicate id 1 replaces the earlier description.
      if (header.name.equals("registerService"))
      {
        in.readStructBegin();
        ServiceDescription description = null;
        ArrayList<String> tags = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          // A field type of 0 marks the end of the argument struct, so the loop stops before
          // calling readFieldEnd for it.
          if (field.type == 0) {
            break;
          }
          // Field 1 must be a struct and field 2 a list; for example id 1 as struct plus id 2 as a
          // list of "a","b" yields a description and tags [a, b].
          switch (field.id)
          {
          case 1: 
            if (field.type == 12)
            {
              description = new ServiceDescription();
              description.read(in);
            }
            else
            {
              // A field whose id is known but whose type differs is skipped rather than decoded,
              // so the matching argument keeps its null default.
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 2: 
            if (field.type == 15)
            {
              TList listHeader = in.readListBegin();
              tags = new ArrayList<String>();
              // Reads exactly the element count given in the list header; a count of 0 leaves tags
              // as an empty list, which differs from the null seen when field 2 is absent.
              for (int index = 0; index < listHeader.size; index++) {
                tags.add(in.readString());
              }
              in.readListEnd();
            }
            else
            {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          default: 
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            break;
          }
          // Each field must be closed before the next readFieldBegin so the protocol stays aligned
          // with the stream.
          in.readFieldEnd();
        }
        in.readStructEnd();
        // The inbound message is fully consumed before the handler runs, so handler work never
        // interleaves with reading the request.
        in.readMessageEnd();
        // description and tags may still be null here if the caller omitted them; the handler
        // receives them unchanged.
        ServiceDescription result = this.handler.addDeviceService(description, tags);
        // Message type 2 is used for every normal reply in this method, always paired with the
        // original call name and sequence id.
        out.writeMessageBegin(new TMessage("registerService", (byte)2, seqid));
        out.writeStructBegin(new TStruct("registerService_result"));
        // A null result writes no success field, so the reply is an empty struct containing only
        // the stop marker.
        if (result != null)
        {
          out.writeFieldBegin(ExplorerResult.field);
          result.write(out);
          out.writeFieldEnd();
        }
        // The stop marker terminates the result struct and is written whether or not a success
        // field preceded it.
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("deregisterService"))
      {
        // Takes one struct argument; only id 1 with struct type is decoded, and every other field
        // is skipped.
        in.readStructBegin();
        ServiceDescription description = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          // Both id and type must match; id 1 sent with any other type is skipped and description
          // stays null.
          if ((field.id == 1) && (field.type == 12))
          {
            description = new ServiceDescription();
            description.read(in);
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The call returns nothing to report, so the reply below carries only an empty result
        // struct as acknowledgment.
        this.handler.deleteDeviceService(description);
        out.writeMessageBegin(new TMessage("deregisterService", (byte)2, seqid));
        out.writeStructBegin(new TStruct("deregisterService_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("registerCallback"))
      {
        // Five scalar arguments with defaults of 0 or null; any field missing from the request
        // reaches the handler as that default.
        in.readStructBegin();
        int firstNumber = 0;
        short shortNumber = 0;
        int secondNumber = 0;
        String firstText = null;
        String secondText = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          // Ids 1 and 2 are strings, 3 and 5 are 32-bit ints and 4 is a 16-bit int; for example id
          // 4 sent as a 32-bit int is skipped and shortNumber stays 0.
          switch (field.id)
          {
          case 1: 
            if (field.type == 11) {
              firstText = in.readString();
            } else {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 2: 
            if (field.type == 11) {
              secondText = in.readString();
            } else {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 3: 
            if (field.type == 8) {
              firstNumber = in.readI32();
            } else {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 4: 
            if (field.type == 6) {
              shortNumber = in.readI16();
            } else {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 5: 
            if (field.type == 8) {
              secondNumber = in.readI32();
            } else {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          default: 
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            break;
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The handler's result is a callback struct; it is written back as the success field when
        // non-null.
        DeviceCallback callback = this.handler.createDataExporter(firstText, secondText, firstNumber, shortNumber, secondNumber);
        out.writeMessageBegin(new TMessage("registerCallback", (byte)2, seqid));
        out.writeStructBegin(new TStruct("registerCallback_result"));
        // A null callback leaves the result struct empty, which the caller sees as no value rather
        // than an error.
        if (callback != null)
        {
          out.writeFieldBegin(DeviceServiceResultFields.successField);
          callback.write(out);
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("deregisterCallback"))
      {
        // Reads a single callback struct from field 1 and passes it to the handler for removal.
        in.readStructBegin();
        DeviceCallback callback = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 12))
          {
            callback = new DeviceCallback();
            callback.read(in);
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The reply acknowledges completion only; a null callback from an absent field is still
        // forwarded to the handler.
        this.handler.removeUserListener(callback);
        out.writeMessageBegin(new TMessage("deregisterCallback", (byte)2, seqid));
        out.writeStructBegin(new TStruct("deregisterCallback_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getLocalRegisteredServices"))
      {
        // Takes no arguments; any fields the caller sends are skipped so the stream stays aligned.
        in.readStructBegin();
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The returned list is written in handler order; each element is serialized with its own
        // write method.
        List<ServiceDescription> services = this.handler.getDevices();
        out.writeMessageBegin(new TMessage("getLocalRegisteredServices", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getLocalRegisteredServices_result"));
        if (services != null)
        {
          out.writeFieldBegin(DescriptionListResult.SUCCESS_FIELD);
          // The list header carries element type 12 and the count, for example 3 services produce
          // a size-3 header followed by three structs.
          out.writeListBegin(new TList((byte)12, services.size()));
          for (ServiceDescription service : services) {
            service.write(out);
          }
          out.writeListEnd();
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("search"))
      {
        // Decodes the same two arguments as registerService but forwards them to
        // updateDeviceService and returns only an acknowledgment.
        in.readStructBegin();
        ServiceDescription description = null;
        ArrayList<String> tags = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id)
          {
          case 1: 
            if (field.type == 12)
            {
              description = new ServiceDescription();
              description.read(in);
            }
            else
            {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 2: 
            if (field.type == 15)
            {
              TList listHeader = in.readListBegin();
              tags = new ArrayList<String>();
              for (int index = 0; index < listHeader.size; index++) {
                tags.add(in.readString());
              }
              in.readListEnd();
            }
            else
            {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          default: 
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            break;
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // No value from the handler is sent back; the reply struct is empty.
        this.handler.updateDeviceService(description, tags);
        out.writeMessageBegin(new TMessage("search", (byte)2, seqid));
        out.writeStructBegin(new TStruct("search_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("searchAll"))
      {
        // Three arguments: struct description at id 1, string list at id 2, boolean at id 3; the
        // case order below does not constrain the order fields arrive in.
        in.readStructBegin();
        boolean enabled = false;
        ServiceDescription description = null;
        ArrayList<String> tags = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id)
          {
          // enabled defaults to false, so a request without field 3, or with a non-boolean field
          // 3, reaches the handler as false.
          case 3: 
            if (field.type == 2) {
              enabled = in.readBool();
            } else {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 2: 
            if (field.type == 15)
            {
              TList listHeader = in.readListBegin();
              tags = new ArrayList<String>();
              for (int index = 0; index < listHeader.size; index++) {
                tags.add(in.readString());
              }
              in.readListEnd();
            }
            else
            {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 1: 
            if (field.type == 12)
            {
              description = new ServiceDescription();
              description.read(in);
            }
            else
            {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          default: 
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            break;
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // All three decoded values are forwarded together; nothing from the handler is written
        // back.
        this.handler.setServiceEnabled(description, tags, enabled);
        out.writeMessageBegin(new TMessage("searchAll", (byte)2, seqid));
        out.writeStructBegin(new TStruct("searchAll_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("cancelSearch"))
      {
        // Expects a list of strings at id 1; if the field is absent the handler receives null
        // rather than an empty list.
        in.readStructBegin();
        ArrayList<String> ids = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 15))
          {
            TList listHeader = in.readListBegin();
            ids = new ArrayList<String>();
            for (int index = 0; index < listHeader.size; index++) {
              ids.add(in.readString());
            }
            in.readListEnd();
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // Acknowledges with an empty result struct after the handler finishes.
        this.handler.deleteDevices(ids);
        out.writeMessageBegin(new TMessage("cancelSearch", (byte)2, seqid));
        out.writeStructBegin(new TStruct("cancelSearch_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("addRegistrarListener"))
      {
        // Same decoding shape as deregisterCallback, but the callback is passed to
        // addUserListener.
        in.readStructBegin();
        DeviceCallback callback = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 12))
          {
            callback = new DeviceCallback();
            callback.read(in);
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // Forwards the callback, possibly null when field 1 was missing or mistyped.
        this.handler.addUserListener(callback);
        out.writeMessageBegin(new TMessage("addRegistrarListener", (byte)2, seqid));
        out.writeStructBegin(new TStruct("addRegistrarListener_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("removeRegistrarListener"))
      {
        // Reads one callback struct at id 1 for the handler's unregisterListener.
        in.readStructBegin();
        DeviceCallback callback = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 12))
          {
            callback = new DeviceCallback();
            callback.read(in);
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // An empty result struct follows the handler call as acknowledgment.
        this.handler.unregisterListener(callback);
        out.writeMessageBegin(new TMessage("removeRegistrarListener", (byte)2, seqid));
        out.writeStructBegin(new TStruct("removeRegistrarListener_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getKnownDevices"))
      {
        // The single argument is a filter struct; without it the handler receives a null filter.
        in.readStructBegin();
        DescriptionFilter filter = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 12))
          {
            filter = new DescriptionFilter();
            filter.read(in);
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The handler returns devices matching the filter; a null list produces an empty result
        // struct instead of an empty list.
        List<Device> devices = this.handler.getDevicesByFilter(filter);
        out.writeMessageBegin(new TMessage("getKnownDevices", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getKnownDevices_result"));
        if (devices != null)
        {
          out.writeFieldBegin(ServiceListResult.SUCCESS_FIELD);
          // Each device is written as a struct element after a header giving the list size; an
          // empty list writes a size-0 header and no elements.
          out.writeListBegin(new TList((byte)12, devices.size()));
          for (Device device : devices) {
            device.write(out);
          }
          out.writeListEnd();
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("verifyConnectivity"))
      {
        // Unlike the string lists elsewhere, this list holds structs, each decoded into a fresh
        // Device.
        in.readStructBegin();
        ArrayList<Device> devices = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 15))
          {
            TList listHeader = in.readListBegin();
            devices = new ArrayList<Device>();
            // A new Device is created per element so entries never share state; for a header size
            // of 2 the list ends with two independent devices.
            for (int index = 0; index < listHeader.size; index++)
            {
              Device device = new Device();
              device.read(in);
              devices.add(device);
            }
            in.readListEnd();
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The decoded list, or null if field 1 was absent, goes to updateDevices, and only an
        // acknowledgment is returned.
        this.handler.updateDevices(devices);
        out.writeMessageBegin(new TMessage("verifyConnectivity", (byte)2, seqid));
        out.writeStructBegin(new TStruct("verifyConnectivity_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getFilteredServices"))
      {
        // Filter-driven lookup like getKnownDevices but returning service descriptions from
        // getServicesByFilter.
        in.readStructBegin();
        DescriptionFilter filter = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 12))
          {
            filter = new DescriptionFilter();
            filter.read(in);
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // A null return from the handler leaves out the success field.
        List<ServiceDescription> services = this.handler.getServicesByFilter(filter);
        out.writeMessageBegin(new TMessage("getFilteredServices", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getFilteredServices_result"));
        if (services != null)
        {
          out.writeFieldBegin(FilteredServicesResultField.SUCCESS_FIELD);
          out.writeListBegin(new TList((byte)12, services.size()));
          for (ServiceDescription service : services) {
            service.write(out);
          }
          out.writeListEnd();
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getAllServices"))
      {
        // Takes no arguments; incoming fields are skipped until the end marker.
        in.readStructBegin();
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // Records are written as a list of structs under the success field when the handler
        // returns a non-null list.
        List<DeviceRecord> records = this.handler.getAllDeviceServices();
        out.writeMessageBegin(new TMessage("getAllServices", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getAllServices_result"));
        if (records != null)
        {
          out.writeFieldBegin(ExplorersResult.field);
          out.writeListBegin(new TList((byte)12, records.size()));
          for (DeviceRecord record : records) {
            record.write(out);
          }
          out.writeListEnd();
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getServicesByDevice"))
      {
        // Decodes a single Device at id 1 to look up its services.
        in.readStructBegin();
        Device device = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 12))
          {
            device = new Device();
            device.read(in);
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The handler's list is written as structs; null means no success field is sent.
        List<ServiceDescription> services = this.handler.getServicesOfDevice(device);
        out.writeMessageBegin(new TMessage("getServicesByDevice", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getServicesByDevice_result"));
        if (services != null)
        {
          out.writeFieldBegin(ServicesByDeviceResultField.SUCCESS_FIELD);
          out.writeListBegin(new TList((byte)12, services.size()));
          for (ServiceDescription service : services) {
            service.write(out);
          }
          out.writeListEnd();
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getDevice"))
      {
        // Takes a single string id at id 1; a mistyped or missing field leaves id null.
        in.readStructBegin();
        String id = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 11)) {
            id = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The device found for the id is written back when non-null; otherwise the reply is an
        // empty struct.
        Device device = this.handler.getDevice(id);
        out.writeMessageBegin(new TMessage("getDevice", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getDevice_result"));
        if (device != null)
        {
          out.writeFieldBegin(LookupResult.successField);
          device.write(out);
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getDevicesAndAllExplorerRoutes"))
      {
        // No arguments are expected; the handler's full record list forms the reply.
        in.readStructBegin();
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // Records are serialized in handler order under the success field.
        List<DeviceRecord> records = this.handler.getDeviceServiceList();
        out.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getDevicesAndAllExplorerRoutes_result"));
        if (records != null)
        {
          out.writeFieldBegin(ListResult.successField);
          out.writeListBegin(new TList((byte)12, records.size()));
          for (DeviceRecord record : records) {
            record.write(out);
          }
          out.writeListEnd();
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getConnectionInfo"))
      {
        // Reads a string id and returns the connection info from getServiceInfo.
        in.readStructBegin();
        String id = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 11)) {
            id = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // A null result leaves the reply empty rather than signalling an error.
        ConnectionInfo info = this.handler.getServiceInfo(id);
        out.writeMessageBegin(new TMessage("getConnectionInfo", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getConnectionInfo_result"));
        if (info != null)
        {
          out.writeFieldBegin(DisconnectResult.successField);
          info.write(out);
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getConnectionInfo2"))
      {
        // Decoded exactly like getConnectionInfo but served by getDeviceConfig and written under a
        // different success field.
        in.readStructBegin();
        String id = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 11)) {
            id = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The returned info, when non-null, is written as one struct field.
        ConnectionInfo info = this.handler.getDeviceConfig(id);
        out.writeMessageBegin(new TMessage("getConnectionInfo2", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getConnectionInfo2_result"));
        if (info != null)
        {
          out.writeFieldBegin(DiscoveryCompleteResultFields.SUCCESS_FIELD);
          info.write(out);
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("clearDiscoveredCache"))
      {
        // Takes no arguments and triggers the handler's refresh before acknowledging.
        in.readStructBegin();
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // Runs only after the inbound message is fully read, and replies with an empty result
        // struct.
        this.handler.refresh();
        out.writeMessageBegin(new TMessage("clearDiscoveredCache", (byte)2, seqid));
        out.writeStructBegin(new TStruct("clearDiscoveredCache_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getAvailableExplorers"))
      {
        // Takes no arguments and returns a list of plain strings.
        in.readStructBegin();
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The id list comes from getDeviceIds; null omits the success field.
        List<String> explorers = this.handler.getDeviceIds();
        out.writeMessageBegin(new TMessage("getAvailableExplorers", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getAvailableExplorers_result"));
        if (explorers != null)
        {
          out.writeFieldBegin(ExplorerListResult.field);
          // Element type 11 marks string entries, each written directly with writeString instead
          // of a struct write.
          out.writeListBegin(new TList((byte)11, explorers.size()));
          for (String explorer : explorers) {
            out.writeString(explorer);
          }
          out.writeListEnd();
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("setDiscoverable"))
      {
        // Three arguments: boolean at id 1, 32-bit int at id 2, string list at id 3; missing ones
        // default to false, 0 and null.
        in.readStructBegin();
        boolean discoverable = false;
        int number = 0;
        ArrayList<String> explorers = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id)
          {
          // Fields are matched by id regardless of arrival order, so a request sending id 3 first
          // is decoded the same way.
          case 3: 
            if (field.type == 15)
            {
              TList listHeader = in.readListBegin();
              explorers = new ArrayList<String>();
              for (int index = 0; index < listHeader.size; index++) {
                explorers.add(in.readString());
              }
              in.readListEnd();
            }
            else
            {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 2: 
            if (field.type == 8) {
              number = in.readI32();
            } else {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 1: 
            if (field.type == 2) {
              discoverable = in.readBool();
            } else {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          default: 
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            break;
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // All three values go to configureDevice in one call; the reply is an empty
        // acknowledgment.
        this.handler.configureDevice(discoverable, number, explorers);
        out.writeMessageBegin(new TMessage("setDiscoverable", (byte)2, seqid));
        out.writeStructBegin(new TStruct("setDiscoverable_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("registerDataExporter"))
      {
        // Reads a description at id 1 and a string list at id 2, then passes both to
        // setServiceTags.
        in.readStructBegin();
        ServiceDescription description = null;
        ArrayList<String> tags = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          switch (field.id)
          {
          case 2: 
            if (field.type == 15)
            {
              TList listHeader = in.readListBegin();
              tags = new ArrayList<String>();
              for (int index = 0; index < listHeader.size; index++) {
                tags.add(in.readString());
              }
              in.readListEnd();
            }
            else
            {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          case 1: 
            if (field.type == 12)
            {
              description = new ServiceDescription();
              description.read(in);
            }
            else
            {
              TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
            break;
          default: 
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            break;
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // Nothing is returned from the handler; only an empty result struct is written.
        this.handler.setServiceTags(description, tags);
        out.writeMessageBegin(new TMessage("registerDataExporter", (byte)2, seqid));
        out.writeStructBegin(new TStruct("registerDataExporter_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("deregisterDataExporter"))
      {
        // A single description struct at id 1 is decoded for removal.
        in.readStructBegin();
        ServiceDescription description = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 12))
          {
            description = new ServiceDescription();
            description.read(in);
          }
          else
          {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // Passes the description, possibly null, to removeService and then acknowledges.
        this.handler.removeService(description);
        out.writeMessageBegin(new TMessage("deregisterDataExporter", (byte)2, seqid));
        out.writeStructBegin(new TStruct("deregisterDataExporter_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("cymerenConsumerInit"))
      {
        // Reads a single string id at id 1 and hands it to removeDevice.
        in.readStructBegin();
        String id = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 11)) {
            id = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The reply carries no value, only the empty result struct.
        this.handler.removeDevice(id);
        out.writeMessageBegin(new TMessage("cymerenConsumerInit", (byte)2, seqid));
        out.writeStructBegin(new TStruct("cymerenConsumerInit_result"));
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else if (header.name.equals("getAppId"))
      {
        // Reads one string at id 1 and returns a single string result.
        in.readStructBegin();
        String sid = null;
        for (;;)
        {
          TField field = in.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if ((field.id == 1) && (field.type == 11)) {
            sid = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
          }
          in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        // The string returned by getDeviceNameBySid is sent back when non-null; a null result
        // yields an empty struct.
        String appId = this.handler.getDeviceNameBySid(sid);
        out.writeMessageBegin(new TMessage("getAppId", (byte)2, seqid));
        out.writeStructBegin(new TStruct("getAppId_result"));
        if (appId != null)
        {
          // Written as a string field, unlike the struct and list results of other branches.
          out.writeFieldBegin(StringResult.field);
          out.writeString(appId);
          out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
      }
      else
      {
        // The arguments of an unknown call are skipped as one whole struct so the inbound message
        // can still be closed cleanly.
        TProtocolUtil.skip(in, (byte)12);
        in.readMessageEnd();
        // Error code 1 with a message quoting the unknown name; for a call named "ping" the
        // message reads Invalid method name: 'ping'.
        TApplicationException error = new TApplicationException(1, "Invalid method name: '" + header.name + "'");
        // Message type 3 marks an error reply; it keeps the caller's name and sequence id so the
        // caller can match it.
        out.writeMessageBegin(new TMessage(header.name, (byte)3, header.seqid));
        error.write(out);
        out.writeMessageEnd();
        // This branch flushes and returns true on its own, so the shared flush at the end of the
        // method is not reached for it.
        out.getTransport().flush();
        return true;
      }
    }
    catch (TProtocolException exception)
    {
      // A protocol error raised anywhere in the try block, including inside a handler call, lands
      // here; the inbound message is ended before the error reply is written.
      in.readMessageEnd();
      // Error code 7 carries the exception's own message text to the caller.
      TApplicationException error = new TApplicationException(7, exception.getMessage());
      out.writeMessageBegin(new TMessage(header.name, (byte)3, seqid));
      error.write(out);
      out.writeMessageEnd();
      out.getTransport().flush();
      // Returning false tells the caller of process that this message ended in a protocol error,
      // though an error reply was still sent.
      return false;
    }
    // Every known branch reaches this single flush, so a reply is pushed to the transport once per
    // handled call.
    out.getTransport().flush();
    return true;
  }
}
