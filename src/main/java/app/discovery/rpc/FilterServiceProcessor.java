/*
 * Sends one incoming call, chosen by its method name, to the discovery service and writes the
 * reply on oprot. addServiceFilter, removeServiceFilter and refresh all read the same arguments: a
 * string map as field 1 and a DeviceCallback as field 2. Each then calls EndpointDiscoveryService
 * through the listener field and answers under the caller's name and sequence id. Unknown names
 * and caught j_2 failures get an error reply built from c_2 instead.
 */
package app.discovery.rpc;

import app.channel.filter.ChannelFilter;
import app.discovery.EndpointDiscoveryService;
import java.util.HashMap;

public class FilterServiceProcessor<I extends DiscoveryListener> implements j.a.a.h_2 {
    /**
     * Must be an EndpointDiscoveryService when a call arrives, because each handler casts it, and
     * the j_2 handler does not catch a ClassCastException.
     */
    public DiscoveryListener listener;

    /**
     * Returns true on every path that finishes a reply, including an unknown method name, and
     * false only from the j_2 handler.
     */
    @Override
    public boolean a(j.a.a.l.i_2 iprot, j.a.a.l.i_2 oprot) throws j.a.a.g_2 {
        // read RPC call information
        j.a.a.l.h_2 message = iprot.o();
        int sequenceId = message.c;

        try {
            if (message.a.equals("addServiceFilter")) {
                iprot.t();
                // filter stays null if field 1 is absent or has the wrong type code, and subscribe
                // receives that null as it is.
                HashMap<String, String> filter = null;
                DeviceCallback callback = null;
                while (true) {
                    j.a.a.l.d_2 field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }

                    switch (field.b) {
                    case 1:
                        if (field.a == (byte) 13) {
                            j.a.a.l.g_2 mapHeader = iprot.m();
                            filter = new HashMap<>();
                            for (int i = 0; i < mapHeader.c; i++) {
                                // Java evaluates arguments left to right, so the first s() is the
                                // key and the second is the value. A repeated key keeps the last
                                // value, and a count of 0 yields an empty map, not null.
                                filter.put(iprot.s(), iprot.s());
                            }
                            iprot.n();
                        } else {
                            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        break;

                    case 2:
                        if (field.a == (byte) 12) {
                            callback = new DeviceCallback();
                            callback.read(iprot);
                        } else {
                            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        break;

                    default:
                        j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                    }

                    iprot.g();
                }
                iprot.u();
                iprot.p();

                ((EndpointDiscoveryService) listener).subscribe(filter, callback);

                // The reply header carries the call's name and sequence id, and the result struct
                // written here has no fields.
                oprot.G(new j.a.a.l.h_2("addServiceFilter", (byte) 2, sequenceId));
                oprot.J(new j.a.a.l.n("addServiceFilter_result"));
                oprot.y();
                oprot.K();
                oprot.H();
                oprot.a.c();
                return true;
            }

            // Reads the same argument layout as addServiceFilter, but here a null filter is
            // rejected after the input is fully read and before any reply starts.
            if (message.a.equals("removeServiceFilter")) {
                iprot.t();
                HashMap<String, String> filter = null;
                DeviceCallback callback = null;
                while (true) {
                    j.a.a.l.d_2 field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }

                    switch (field.b) {
                    case 1:
                        if (field.a == (byte) 13) {
                            j.a.a.l.g_2 mapHeader = iprot.m();
                            filter = new HashMap<>();
                            for (int i = 0; i < mapHeader.c; i++) {
                                filter.put(iprot.s(), iprot.s());
                            }
                            iprot.n();
                        } else {
                            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        break;

                    case 2:
                        if (field.a == (byte) 12) {
                            callback = new DeviceCallback();
                            callback.read(iprot);
                        } else {
                            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        break;

                    default:
                        j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                    }

                    iprot.g();
                }
                iprot.u();
                iprot.p();

                EndpointDiscoveryService service = (EndpointDiscoveryService) listener;
                if (filter == null) {
                    throw new IllegalArgumentException("filter cannot be null.");
                }
                // The map is wrapped in a ChannelFilter before unsubscribe, while subscribe and
                // refresh receive the HashMap itself.
                service.unsubscribe(new ChannelFilter(filter), callback);

                oprot.G(new j.a.a.l.h_2("removeServiceFilter", (byte) 2, sequenceId));
                oprot.J(new j.a.a.l.n("removeServiceFilter_result"));
                oprot.y();
                oprot.K();
                oprot.H();
                oprot.a.c();
                return true;
            }

            if (message.a.equals("refresh")) {
                iprot.t();
                HashMap<String, String> filter = null;
                DeviceCallback callback = null;
                while (true) {
                    j.a.a.l.d_2 field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }

                    switch (field.b) {
                    case 1:
                        if (field.a == (byte) 13) {
                            j.a.a.l.g_2 mapHeader = iprot.m();
                            filter = new HashMap<>();
                            for (int i = 0; i < mapHeader.c; i++) {
                                filter.put(iprot.s(), iprot.s());
                            }
                            iprot.n();
                        } else {
                            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        break;

                    case 2:
                        if (field.a == (byte) 12) {
                            callback = new DeviceCallback();
                            callback.read(iprot);
                        } else {
                            j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        break;

                    default:
                        j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                    }

                    iprot.g();
                }
                iprot.u();
                iprot.p();

                // The flag is set whenever refresh returns, so success, field id 0 from
                // RefreshResult, is written with refresh's boolean on every normal return.
                boolean[] isSet = new boolean[1];
                boolean refreshed = ((EndpointDiscoveryService) listener).refresh(filter, callback);
                isSet[0] = true;

                oprot.G(new j.a.a.l.h_2("refresh", (byte) 2, sequenceId));
                oprot.J(new j.a.a.l.n("refresh_result"));
                if (isSet[0]) {
                    oprot.w(RefreshResult.SUCCESS_FIELD);
                    oprot.v(refreshed);
                    oprot.x();
                }
                oprot.y();
                oprot.K();
                oprot.H();
                oprot.a.c();
                return true;
            }

            // invalid function name
            j.a.a.l.l_2.b(iprot, (byte) 12, Integer.MAX_VALUE);
            iprot.p();

            // Example: a call named foo gets error code 1 with the text Invalid method name:
            // 'foo'. Its arguments were first passed to l_2.b with type code 12, the code that
            // field 2 checks for DeviceCallback.
            j.a.a.c_2 e1 = new j.a.a.c_2(1, "Invalid method name: '" + message.a + "'");
            // message.c equals sequenceId, so this header echoes the caller's id like the other
            // replies. Type byte 3 sets this path and the j_2 path apart from the byte 2 used in
            // normal replies.
            oprot.G(new j.a.a.l.h_2(message.a, (byte) 3, message.c));

            e1.b(oprot);
            oprot.H();
            oprot.a.c();
            return true;

        } catch (j.a.a.l.j_2 e) {
            // Calls iprot.p() as the normal paths do, then replies with error code 7 and the
            // exception's message.
            iprot.p();

            j.a.a.c_2 e1 = new j.a.a.c_2(7, e.getMessage());
            oprot.G(new j.a.a.l.h_2(message.a, (byte) 3, sequenceId));

            e1.b(oprot);
            oprot.H();
            oprot.a.c();
            return false;
        }

    }


    /**
     * A null listener passes each cast and then fails with NullPointerException at the first
     * service call.
     */
    public FilterServiceProcessor(DiscoveryListener listener) {
        this.listener = listener;
    }
}
