/*
 * Declares the struct success field, id 0, which getCurrentUserInfo replies write.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class ServiceDescriptorResult implements Serializable {

    public static final TField field = new TField("success", (byte)12, (short)0);

  }
