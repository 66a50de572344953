/*
 * Declares field 1, a struct named dataExporter, used when writing or matching that argument.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class DataExporterArgs implements Serializable {

    public static final TField field = new TField("dataExporter", (byte)12, (short)1);

  }
