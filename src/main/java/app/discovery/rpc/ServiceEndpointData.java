/*
 * Groups a Device, a ServiceDescription and a list of channel id strings as one record, sent as an
 * element of the servicesUpdate endpoint list. write emits each non-null member as a numbered
 * field using the static descriptors at the end of the class. equals and hashCode compare and hash
 * the same three members, treating null as a value of its own.
 */
package app.discovery.rpc;

import app.common.util.CommonUtils;
import java.util.List;

public class ServiceEndpointData implements java.io.Serializable {

  /**
   * Stores the given references as they are, so later changes the caller makes to the list show up
   * in this record.
   */
  public ServiceEndpointData(Device device, ServiceDescription serviceDescription, List<String> channelIds) {
    this.device = device;
    this.serviceDescription = serviceDescription;
    this.channelIds = channelIds;
  }

  /**
   * Device and ServiceDescription are matched with isSameAs and the channel list with List.equals;
   * two nulls match, while a null against a non-null never does.
   */
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }
    else if (other instanceof ServiceEndpointData) {
      ServiceEndpointData that = (ServiceEndpointData)other;
      return ((this.device == null && that.device == null) ||
              (this.device != null && that.device != null && this.device.isSameAs(that.device)))
          &&
          ((this.serviceDescription == null && that.serviceDescription == null) ||
              (this.serviceDescription != null && that.serviceDescription != null && this.serviceDescription.isSameAs(that.serviceDescription)))
          &&
          ((this.channelIds == null && that.channelIds == null) ||
              (this.channelIds != null && that.channelIds != null && this.channelIds.equals(that.channelIds)));
    }
    return false;
  }

  /**
   * Feeds a presence flag for each member to d, passes the member to b only when it is non-null,
   * and returns the builder's a.
   */
  public int hashCode() {
    j.a.a.a_2 hashCodeBuilder = new j.a.a.a_2();
    hashCodeBuilder.d(this.device != null);
    if (device != null) hashCodeBuilder.b(device);
    hashCodeBuilder.d(this.serviceDescription != null);
    if (serviceDescription != null) hashCodeBuilder.b(serviceDescription);
    hashCodeBuilder.d(this.channelIds != null);
    if (channelIds != null) hashCodeBuilder.b(channelIds);

    return hashCodeBuilder.a;
  }

  public ServiceEndpointData() {
  }

  /**
   * Fields go out in order 1, 2, 3 and null ones are skipped, so an instance with only channelIds
   * set writes just field 3 before the closing y() and K().
   */
  public void write(j.a.a.l.i_2 prot) throws j.a.a.g_2
  {
    CommonUtils.writeString("ServiceEndpointData", prot);
    if (device != null) {
      prot.w(deviceField);
      device.write(prot);
      prot.x();
    }
    if (serviceDescription != null) {
      prot.w(serviceDescriptionField);
      serviceDescription.write(prot);
      prot.x();
    }
    if (channelIds != null) {
      prot.w(channelIdsField);
      // List header with element type code 11 and the list size, followed by each id string.
      prot.C(new j.a.a.l.f_2((byte)11, channelIds.size()));
      for (String _iter20 : channelIds)
      {
        prot.I(_iter20);
      }
      prot.D();
      prot.x();
    }
    prot.y();
    prot.K();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("ServiceEndpointData(");
    sb.append("device:");
    if (this.device == null) sb.append("null"); else sb.append(this.device);
    sb.append(", ");
    sb.append("serviceDescription:");
    if (this.serviceDescription == null) sb.append("null"); else sb.append(this.serviceDescription);
    sb.append(", ");
    sb.append("channelIds:");
    if (this.channelIds == null) sb.append("null"); else sb.append(this.channelIds);
    sb.append(")");
    return sb.toString();
  }

  public static final j.a.a.l.d_2 deviceField = new j.a.a.l.d_2("device", (byte)12, (short)1);
  public static final j.a.a.l.d_2 serviceDescriptionField = new j.a.a.l.d_2("serviceDescription", (byte)12, (short)2);
  public static final j.a.a.l.d_2 channelIdsField = new j.a.a.l.d_2("channelIds", (byte)15, (short)3);
  public Device device;
  public ServiceDescription serviceDescription;
  public List<String> channelIds;

}
