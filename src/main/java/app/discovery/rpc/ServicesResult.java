package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

/**
 * Declares struct success field 0, written in exchangeDeviceServices replies.
 */
public final class ServicesResult implements Serializable {

    public static final TField field = new TField("success", (byte)12, (short)0);

  }
