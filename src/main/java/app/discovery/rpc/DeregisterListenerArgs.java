/*
 * Declares field 1, a struct named listener, for the deregistration call's single argument.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class DeregisterListenerArgs implements Serializable {

	    public static final TField field = new TField("listener", (byte)12, (short)1);

	  }
