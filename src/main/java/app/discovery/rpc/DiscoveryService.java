/*
 * Carries the four DiscoveryIface callbacks over protocol objects in both directions.
 * DiscoveryHandler turns each call into an outgoing message that names the method and carries
 * message byte 1 and a fresh sequence number. It writes every non-null argument under the
 * descriptors in the matching *ArgsFields class. DiscoveryProcessor reads one such message,
 * rebuilds the arguments by field number, and calls the DiscoveryIface it wraps. Only
 * discoveryComplete is answered: the processor writes a byte 2 reply and the handler blocks until
 * it reads it, while the other three calls end once their message is sent.
 */
package app.discovery.rpc;

import app.common.util.CommonUtils;
import java.io.Serializable;

public class DiscoveryService {

    /**
     * sequenceId is shared by all four methods and is the only state that changes from one call to
     * the next.
     */
    public static class DiscoveryHandler implements DiscoveryIface, j.a.a.j_2 {

        /**
         * Starts at 0 and is pre-incremented, so the first message sent carries 1; past
         * Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
         */
        public int sequenceId;
        public j.a.a.l.i_2 inputProtocol;
        public j.a.a.l.i_2 outputProtocol;

        /**
         * inputProtocol is read only by discoveryComplete, to take its reply; the other methods
         * use outputProtocol alone.
         */
        public DiscoveryHandler(j.a.a.l.i_2 inputProtocol,
                                j.a.a.l.i_2 outputProtocol) {
            this.inputProtocol = inputProtocol;
            this.outputProtocol = outputProtocol;
        }

        /**
         * Builds a handler that reads replies from the same protocol object it writes calls to.
         */
        public static class DiscoveryHandlerFactory implements j.a.a.k_2 {

            @Override
            public j.a.a.j_2 a(j.a.a.l.i_2 inputProtocol) {
                return new DiscoveryHandler(inputProtocol, inputProtocol);
            }
        }

        /**
         * Writes the header, the struct name through CommonUtils.writeString, then each non-null
         * argument between a w call with its ServiceAddedArgsFields descriptor and an x call. A
         * null argument is left out, so the processor keeps null for it. Returns once the message
         * is finished and never reads inputProtocol.
         */
        @Override
        public void serviceAdded(Device device, ServiceDescription descriprion, String explorerId) throws j.a.a.g_2 {

            // Byte 1 marks an outgoing call here; the processor answers with byte 2 and reports
            // errors with byte 3.
            outputProtocol.G(new j.a.a.l.h_2("serviceAdded", (byte) 1, ++sequenceId));

            j.a.a.l.i_2 oprot = this.outputProtocol;

            CommonUtils.writeString("serviceAdded_args", oprot);

            if (device != null) {
                oprot.w(ServiceAddedArgsFields.DEVICE_FIELD);
                device.write(oprot);
                oprot.x();
            }

            if (descriprion != null) {
                oprot.w(ServiceAddedArgsFields.DESCRIPTION_FIELD);
                descriprion.write(oprot);
                oprot.x();
            }

            if (explorerId != null) {
                oprot.w(ServiceAddedArgsFields.EXPLORER_ID_FIELD);
                oprot.I(explorerId);
                oprot.x();
            }

            // y and K are the same pair that ends Route.write after its last field; H and a.c()
            // follow only once the whole message is written, and every sending method here keeps
            // this order.
            oprot.y();
            oprot.K();
            this.outputProtocol.H();
            this.outputProtocol.a.c();
        }

        /**
         * Sends explorerId as field 1 with the same steps as serviceAdded; a null id produces a
         * message with no fields, and no reply is read.
         */
        @Override
        public void searchComplete(String explorerId) throws j.a.a.g_2 {

            this.outputProtocol.G(new j.a.a.l.h_2("searchComplete", (byte) 1, ++sequenceId));

            j.a.a.l.i_2 oprot = this.outputProtocol;

            CommonUtils.writeString("searchComplete_args", oprot);

            if (explorerId != null) {
                oprot.w(SearchCompleteArgsFields.EXPLORER_ID_FIELD);
                oprot.I(explorerId);
                oprot.x();
            }

            oprot.y();
            oprot.K();

            this.outputProtocol.H();
            this.outputProtocol.a.c();
        }

        /**
         * Sends like searchComplete, then blocks on inputProtocol until the reply arrives, so it
         * returns only after the other side has answered or an exception message has come back.
         */
        @Override
        public void discoveryComplete(String explorerId) throws j.a.a.g_2 {

            this.outputProtocol.G(new j.a.a.l.h_2("discoveryComplete", (byte) 1, ++sequenceId));

            j.a.a.l.i_2 oprot = this.outputProtocol;

            CommonUtils.writeString("discoveryComplete_args", oprot);

            if (explorerId != null) {
                oprot.w(DiscoveryCompleteArgsFields.EXPLORER_ID_FIELD);
                oprot.I(explorerId);
                oprot.x();
            }

            oprot.y();
            oprot.K();

            this.outputProtocol.H();

            this.outputProtocol.a.c();

            // wait for the reply and skip the fields of its result struct
            j.a.a.l.h_2 msg = this.inputProtocol.o();

            // Byte 3 is the type the processor writes for failures: the c_2 in the body is read,
            // p() ends the message, and that c_2 is thrown to the caller.
            if (msg.b == 3) {
                j.a.a.c_2 exc = j.a.a.c_2.a(this.inputProtocol);
                this.inputProtocol.p();
                throw exc;
            }

            // The reply must echo the number this call just took; for example, after four earlier
            // calls on this handler this one sends 5, and a reply numbered 4 is refused with c_2
            // code 4.
            if (msg.c != sequenceId) {
                throw new j.a.a.c_2(4, "discoveryComplete failed: out of sequence response");
            }

            j.a.a.l.i_2 iprot = this.inputProtocol;
            // No field is stored, whatever its number, and the loop stops at the first field whose
            // a is 0.
            iprot.t();
            while (true)
            {
                j.a.a.l.d_2 field = iprot.f();
                if (field.a == 0) {
                    break;
                }

                j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                iprot.g();
            }
            iprot.u();

            this.inputProtocol.p();
            return;
        }

        /**
         * Mirrors serviceAdded with ServiceRemovedArgsFields, whose numbers and bytes are
         * identical, so the two messages differ only in method name and struct name.
         */
        @Override
        public void serviceRemoved(Device device, ServiceDescription descriprion, String explorerId) throws j.a.a.g_2 {

            outputProtocol.G(new j.a.a.l.h_2("serviceRemoved", (byte) 1, ++sequenceId));

            j.a.a.l.i_2 oprot = this.outputProtocol;

            CommonUtils.writeString("serviceRemoved_args", oprot);
            if (device != null) {
                oprot.w(ServiceRemovedArgsFields.DEVICE_FIELD);
                device.write(oprot);
                oprot.x();
            }

            if (descriprion != null) {
                oprot.w(ServiceRemovedArgsFields.DESCRIPTION_FIELD);
                descriprion.write(oprot);
                oprot.x();
            }

            if (explorerId != null) {
                oprot.w(ServiceRemovedArgsFields.EXPLORER_ID_FIELD);
                oprot.I(explorerId);
                oprot.x();
            }

            oprot.y();
            oprot.K();

            this.outputProtocol.H();
            this.outputProtocol.a.c();
        }
    }

    /**
     * Each call to a reads exactly one message from iprot and writes one message to oprot only for
     * discoveryComplete, unknown names or a caught j_2.
     */
    public static class DiscoveryProcessor<I extends DiscoveryIface> implements j.a.a.h_2 {

        public DiscoveryIface handler;

        public DiscoveryProcessor(DiscoveryIface iface) {
            this.handler = iface;
        }

        /**
         * Returns true when a known call was dispatched or an unknown name was answered with an
         * exception message, and false only when a j_2 is caught; any other exception, including
         * one thrown by the handler, leaves the method uncaught.
         */
        @Override
        public boolean a(j.a.a.l.i_2 iprot, j.a.a.l.i_2 oprot) throws j.a.a.g_2 {

            j.a.a.l.h_2 msg = iprot.o();
            // Saved before decoding so the exception reply in the catch block can still echo the
            // caller's sequence number.
            int currentSequence = msg.c;

            boolean success = true;

            try
            {
                // Names are matched with case-sensitive equals; each known branch reads its
                // argument struct, then ends the input with p() before calling the handler.
                if (msg.a.equals("serviceAdded"))
                {
                    iprot.t();
                    Device device = null;
                    ServiceDescription descriprion = null;
                    String explorerId = null;

                    // Fields may arrive in any order and are placed by the number in field.b; the
                    // loop ends at the first field whose a is 0, and a number seen twice
                    // overwrites the earlier value.
                    while (true)
                    {
                        j.a.a.l.d_2 field = iprot.f();
                        if (field.a == 0) {
                            break;
                        }

                        // A value is read only when its byte matches: for example, number 3 with a
                        // of 11 sets explorerId, while number 3 with a of 8 goes to l_2.b and
                        // explorerId stays null. Unknown numbers also go to l_2.b.
                        switch (field.b)
                        {
                            case 1:
                                if (field.a == 12) {
                                    device = new Device();
                                    device.read(iprot);
                                } else {
                                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                }
                                break;

                            case 2:
                                if (field.a == 12) {
                                    descriprion = new ServiceDescription();
                                    descriprion.read(iprot);
                                } else {
                                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                }
                                break;

                            case 3:
                                if (field.a == 11) {
                                    explorerId = iprot.s();
                                } else {
                                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                }
                                break;

                            default:
                                j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        // g runs after every field, whether it was stored or handed to l_2.b.
                        iprot.g();
                    }

                    iprot.u();

                    // Input is ended before the handler runs; returning here bypasses the
                    // oprot.a.c() call below, because this method gets no reply.
                    iprot.p();
                    this.handler.serviceAdded(device, descriprion, explorerId);
                    return true;
                }
                // Decodes exactly like serviceAdded; only the handler method called differs.
                if (msg.a.equals("serviceRemoved"))
                {
                    iprot.t();
                    Device device = null;
                    ServiceDescription descriprion = null;
                    String explorerId = null;

                    while (true)
                    {
                        j.a.a.l.d_2 field = iprot.f();
                        if (field.a == 0) {
                            break;
                        }

                        switch (field.b)
                        {
                            case 1:
                                if (field.a == 12) {
                                    device = new Device();
                                    device.read(iprot);
                                } else {
                                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                }
                                break;

                            case 2:
                                if (field.a == 12) {
                                    descriprion = new ServiceDescription();
                                    descriprion.read(iprot);
                                } else {
                                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                }
                                break;

                            case 3:
                                if (field.a == 11) {
                                    explorerId = iprot.s();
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
                    this.handler.serviceRemoved(device, descriprion, explorerId);
                    return true;
                }
                // One string field numbered 1; anything else is handed to l_2.b, and no reply is
                // written.
                if (msg.a.equals("searchComplete"))
                {
                    iprot.t();
                    String explorerId = null;
                    while (true)
                    {
                        j.a.a.l.d_2 field = iprot.f();
                        if (field.a == 0) {
                            break;
                        }

                        switch (field.b)
                        {
                            case 1:
                                if (field.a == 11) {
                                    explorerId = iprot.s();
                                } else {
                                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                }
                                break;

                            default:
                                j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                break;
                        }
                        iprot.g();
                    }

                    iprot.u();

                    iprot.p();
                    this.handler.searchComplete(explorerId);
                    return true;
                }
                // The only method answered with a reply, which DiscoveryHandler waits for.
                if (msg.a.equals("discoveryComplete"))
                {
                    iprot.t();

                    String explorerId = null;

                    while (true)
                    {
                        j.a.a.l.d_2 field = iprot.f();
                        if (field.a == 0) {
                            break;
                        }

                        switch (field.b)
                        {
                            case 1:
                                if (field.a == 11) {
                                    explorerId = iprot.s();
                                } else {
                                    j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                }
                                break;

                            default:
                                j.a.a.l.l_2.b(iprot, field.a, Integer.MAX_VALUE);
                                break;
                        }

                        iprot.g();
                    }

                    iprot.u();

                    iprot.p();

                    // The reply is written only after this returns; if it throws, no reply is
                    // written.
                    this.handler.discoveryComplete(explorerId);

                    // reply with an empty result struct
                    oprot.G(new j.a.a.l.h_2("discoveryComplete", (byte) 2, currentSequence));
                    // Byte 2 and currentSequence in the header let DiscoveryHandler match this
                    // reply to its call; no fields are written between J and y, and the handler
                    // stores none.
                    oprot.J(new j.a.a.l.n("discoveryComplete_result"));
                    oprot.y();
                    oprot.K();
                    oprot.H();
                }
                else
                {
                    // An unknown name still has its whole body consumed, passed to l_2.b as byte
                    // 12, before the exception is written as byte 3 with the caller's sequence
                    // number; success stays true, so a returns true.
                    j.a.a.l.l_2.b(iprot, (byte) 12, Integer.MAX_VALUE);
                    iprot.p();
                    j.a.a.c_2 appException = new j.a.a.c_2(1, "Invalid method name: '" + msg.a + "'");
                    oprot.G(
                            new j.a.a.l.h_2(msg.a, (byte) 3, msg.c));
                    appException.b(oprot);
                    oprot.H();
                }
            }
            catch (j.a.a.l.j_2 ioe)
            {
                // Reading failed part-way, so p() ends the input before an exception with code 7
                // and the j_2 message is sent back as byte 3; a then returns false.
                iprot.p();
                j.a.a.c_2 appException = new j.a.a.c_2(7, ioe.getMessage());
                oprot.G(
                        new j.a.a.l.h_2(msg.a, (byte) 3, currentSequence));
                appException.b(oprot);
                oprot.H();
                success = false;
            }

            // Reached only for discoveryComplete, unknown names and the catch block; the branches
            // without a reply returned earlier.
            oprot.a.c();

            return success;
        }
    }

    /**
     * The callbacks both sides share: DiscoveryHandler implements them by sending, and
     * DiscoveryProcessor calls them after decoding, passing null for any argument absent from the
     * message.
     */
    public interface DiscoveryIface
    {
        public void serviceAdded(Device device, ServiceDescription descriprion, String explorerId) throws j.a.a.g_2;
        public void searchComplete(String explorerId) throws j.a.a.g_2;
        public void discoveryComplete(String explorerId) throws j.a.a.g_2;
        public void serviceRemoved(Device device, ServiceDescription descriprion, String explorerId) throws j.a.a.g_2;
    }

    /**
     * Numbers 1 to 3 are the cases the processor switches on; byte 12 goes with the Device and
     * ServiceDescription values, read and written through their own methods, and byte 11 with the
     * string, matching the a checks when decoding.
     */
    public static final class ServiceAddedArgsFields implements Serializable {
        public static final j.a.a.l.d_2 DEVICE_FIELD = new j.a.a.l.d_2("device",
                (byte) 12, (short) 1);
        public static final j.a.a.l.d_2 DESCRIPTION_FIELD = new j.a.a.l.d_2("descriprion",
                (byte) 12, (short) 2);
        public static final j.a.a.l.d_2 EXPLORER_ID_FIELD = new j.a.a.l.d_2("explorerId",
                (byte) 11, (short) 3);
    }

    /**
     * One string field, numbered 1 with byte 11, as the processor expects for searchComplete.
     */
    public static final class SearchCompleteArgsFields implements Serializable {
        public static final j.a.a.l.d_2 EXPLORER_ID_FIELD = new j.a.a.l.d_2("explorerId",
                (byte) 11, (short) 1);
    }

    /**
     * Same layout as SearchCompleteArgsFields: one string field numbered 1.
     */
    public static final class DiscoveryCompleteArgsFields implements Serializable {
        public static final j.a.a.l.d_2 EXPLORER_ID_FIELD = new j.a.a.l.d_2("explorerId",
                (byte) 11, (short) 1);
    }

    /**
     * Numbers and bytes equal to ServiceAddedArgsFields, so both messages decode through the same
     * switch.
     */
    public static final class ServiceRemovedArgsFields implements Serializable {
        public static final j.a.a.l.d_2 DEVICE_FIELD = new j.a.a.l.d_2("device",
                (byte) 12, (short) 1);
        public static final j.a.a.l.d_2 DESCRIPTION_FIELD = new j.a.a.l.d_2("descriprion",
                (byte) 12, (short) 2);
        public static final j.a.a.l.d_2 EXPLORER_ID_FIELD = new j.a.a.l.d_2("explorerId",
                (byte) 11, (short) 3);
    }
}
