/*
 * Client side of a two-call remote interface: DiscoveryClient sends refreshComplete or
 * servicesUpdate requests through an output protocol object and reads a boolean reply from an
 * input protocol object. Each call writes a header with the method name and a fresh sequenceId,
 * then the argument fields, then reads the reply. It throws when the reply header's b is 3 or its
 * sequence number differs, and otherwise scans the reply fields for field 0 of type 2.
 * RefreshCompleteArgs and ServicesUpdateArgs only hold the static descriptors used while writing
 * arguments.
 */
package app.discovery.rpc;

import app.common.util.CommonUtils;
import java.util.List;
import java.util.Map;

public class DiscoveryService2 {

  public interface DiscoveryInterface {

    public boolean refreshComplete(Map<String,String> filter) throws j.a.a.g_2;

    public boolean servicesUpdate(Map<String,String> filter, List<ServiceEndpointData> serviceEndpointList) throws j.a.a.g_2;

  }

  public static class DiscoveryClient implements j.a.a.j_2, DiscoveryInterface {
    public static class ClientFactory implements j.a.a.k_2 {
      @Override
      public j.a.a.j_2 a(j.a.a.l.i_2 prot) {
        // Passes the same protocol object as both input and output, so replies are read from the
        // object that requests are written to.
        return new DiscoveryClient(prot, prot);
      }
    }

    public DiscoveryClient(j.a.a.l.i_2 iprot, j.a.a.l.i_2 oprot) {
      this.inputProtocol = iprot;
      this.outputProtocol = oprot;
    }

    public  j.a.a.l.i_2 inputProtocol;
    public  j.a.a.l.i_2 outputProtocol;

    /**
     * Incremented before each request, so the first request carries 1; the reply header's c must
     * equal the latest value.
     */
    public int  sequenceId;

    public boolean refreshComplete(Map<String,String> filter) throws j.a.a.g_2
    {
      outputProtocol.G(new j.a.a.l.h_2("refreshComplete", (byte)1, ++sequenceId));
      CommonUtils.writeString("refreshComplete_args", outputProtocol);
      // A null filter writes no field 1 at all, while an empty map still writes field 1 with a
      // count of 0.
      if (filter != null) {
        outputProtocol.w(RefreshCompleteArgs.filterField);
        // Map header with key and value type code 11 and the entry count; the loop then writes key
        // and value in turn, so a two-entry map emits four strings.
        outputProtocol.E(new j.a.a.l.g_2((byte)11, (byte)11, filter.size()));
        for (Map.Entry<String,String> entry : filter.entrySet()) {
          outputProtocol.I(entry.getKey());
          outputProtocol.I(entry.getValue());
        }
        outputProtocol.F();
        outputProtocol.x();
      }
      // Closes the argument fields and the message, then calls c() on the output's member a; the
      // reply is read from inputProtocol only after these calls.
      outputProtocol.y();
      outputProtocol.K();
      outputProtocol.H();
      outputProtocol.a.c();
      j.a.a.l.h_2 msg = inputProtocol.o();
      // A header b of 3 makes c_2.a build an exception from the input, and p() is called on the
      // input before that exception is thrown, as on the normal path.
      if ( msg.b == 3) {
        j.a.a.c_2 x = j.a.a.c_2.a(inputProtocol);
        inputProtocol.p();
        throw x;
      }
      // Rejects, with code 4, a reply whose sequence number differs from the one just sent.
      if (msg.c != sequenceId) {
        throw new j.a.a.c_2(4, "refreshComplete failed: out of sequence response");
      }
      // result struct: field 0 carries the boolean success value
      boolean[] isset = new boolean[1];
      j.a.a.l.i_2 iprot = inputProtocol;
      iprot.t();
      boolean success = false;
      // Reads fields until one has type 0. Example: a field with id 0 and type 2, then a type-0
      // field, returns the boolean read by c(); a reply with only the type-0 field leaves isset[0]
      // false and throws code 5.
      while (true) {
        j.a.a.l.d_2 field = iprot.f();
        byte type = field.a;
        if (type == 0) {
          iprot.u();
          inputProtocol.p();
          if (!isset[0]) {
            throw new j.a.a.c_2(5, "refreshComplete failed: unknown result");
          }
          return success;
        }
        // Any field other than id 0 with type 2 is passed to l_2.b with Integer.MAX_VALUE instead
        // of being read; g() follows every field either way.
        if (field.b != 0 || type != 2) {
          j.a.a.l.l_2.b(iprot, type, Integer.MAX_VALUE);
        } else {
          success = iprot.c();
          isset[0] = true;
        }
        iprot.g();
      }
    }

    /**
     * Same request and reply steps as refreshComplete, with a second argument field for the
     * endpoint list.
     */
    public boolean servicesUpdate(Map<String,String> filter, List<ServiceEndpointData> serviceEndpointList) throws j.a.a.g_2
    {
      outputProtocol.G(new j.a.a.l.h_2("servicesUpdate", (byte)1, ++sequenceId));
      CommonUtils.writeString("servicesUpdate_args", outputProtocol);
      if (filter != null) {
        outputProtocol.w(ServicesUpdateArgs.filterField);
        outputProtocol.E(new j.a.a.l.g_2((byte)11, (byte)11, filter.size()));
        for (Map.Entry<String,String> entry : filter.entrySet()) {
          outputProtocol.I(entry.getKey());
          outputProtocol.I(entry.getValue());
        }
        outputProtocol.F();
        outputProtocol.x();
      }
      // A null list omits field 2 entirely; otherwise the list header carries element type code 12
      // and the size, and each endpoint writes itself through ServiceEndpointData.write.
      if (serviceEndpointList != null) {
        outputProtocol.w(ServicesUpdateArgs.serviceEndpointListField);
        outputProtocol.C(new j.a.a.l.f_2((byte)12, serviceEndpointList.size()));
        for (ServiceEndpointData endpoint : serviceEndpointList) {
          endpoint.write(outputProtocol);
        }
        outputProtocol.D();
        outputProtocol.x();
      }
      outputProtocol.y();
      outputProtocol.K();
      outputProtocol.H();
      outputProtocol.a.c();
      j.a.a.l.h_2 msg = inputProtocol.o();
      if ( msg.b == 3) {
        j.a.a.c_2 x = j.a.a.c_2.a(inputProtocol);
        inputProtocol.p();
        throw x;
      }
      if (msg.c != sequenceId) {
        throw new j.a.a.c_2(4, "servicesUpdate failed: out of sequence response");
      }
      // result struct: field 0 carries the boolean success value
      boolean[] isset = new boolean[1];
      j.a.a.l.i_2 iprot = inputProtocol;
      iprot.t();
      boolean success = false;
      while (true) {
        j.a.a.l.d_2 field = iprot.f();
        byte type = field.a;
        if (type == 0) {
          iprot.u();
          inputProtocol.p();
          if (!isset[0]) {
            throw new j.a.a.c_2(5, "servicesUpdate failed: unknown result");
          }
          return success;
        }
        if (field.b != 0 || type != 2) {
          j.a.a.l.l_2.b(iprot, type, Integer.MAX_VALUE);
        } else {
          success = iprot.c();
          isset[0] = true;
        }
        iprot.g();
      }
    }

  }

  /**
   * Holds only the descriptor for argument field 1, filter, with type code 13; the constructor
   * sets nothing.
   */
  public static final class RefreshCompleteArgs implements java.io.Serializable {
    public RefreshCompleteArgs() {
    }

    public static final j.a.a.l.d_2 filterField = new j.a.a.l.d_2("filter", (byte)13, (short)1);

  }

  /**
   * Descriptors for the servicesUpdate arguments: filter as field 1 with type code 13,
   * serviceEndpointList as field 2 with type code 15.
   */
  public static final class ServicesUpdateArgs implements java.io.Serializable {
    public ServicesUpdateArgs() {
    }

    public static final j.a.a.l.d_2 filterField = new j.a.a.l.d_2("filter", (byte)13, (short)1);
    public static final j.a.a.l.d_2 serviceEndpointListField = new j.a.a.l.d_2("serviceEndpointList", (byte)15, (short)2);

  }

}
