/*
 * Turns a list of ServiceDescription objects into bytes and back, using one static encoder and one
 * static decoder shared by every caller. Each method holds its own lock for the whole call, so
 * encodes run one at a time and decodes run one at a time, though an encode and a decode can
 * overlap.
 */
package app.transport.connect;

import app.discovery.rpc.ServiceDescription;
import app.discovery.rpc.ServiceList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DescriptionListCodec {
    public static final Lock encodeLock = new ReentrantLock();
    public static final Lock decodeLock = new ReentrantLock();
    public static final j.a.a.i_2 encoder = new j.a.a.i_2(new j.a.a.l.c_2.a_2());
    public static final j.a.a.e_2 decoder = new j.a.a.e_2(new j.a.a.l.c_2.a_2());

    /**
     * Reads fields in a loop until one arrives with type byte 0, then returns the collected list.
     * If no field with id 1 and type 15 appeared, the result is null. Any other field is passed to
     * j.a.a.l.l_2.b with its type.
     */
    public static List<ServiceDescription> decodeDescriptionList(final byte[] transportData) throws j.a.a.g_2 {
        decodeLock.lock();
        final ByteArrayInputStream byteStream = new ByteArrayInputStream(transportData);
        try {
            final j.a.a.l.i_2 inputProtocol = decoder.a.a(new j.a.a.n.a_2(byteStream));
            byte type = (byte) 0;
            int fieldId = 0;
            List<ServiceDescription> scratch = null;
            inputProtocol.t();
            while (true) {
                j.a.a.l.d_2 field = inputProtocol.f();
                type = field.a;
                if (type == (byte) 0) {
                    inputProtocol.u();
                    return scratch;
                }
                fieldId = field.b;
                j.a.a.l.f_2 set;
                if (fieldId == 1 && type == (byte) 15) {
                    set = inputProtocol.k();
                    // The initial capacity is clamped between 0 and the input length, so a large
                    // or negative count cannot pre-allocate beyond the input size: a count of
                    // 1000000 read from 40 bytes gives a capacity of 40.
                    scratch = new ArrayList<>(Math.max(0, Math.min(set.b, transportData.length)));
                    int i = 0;
                    while (i < set.b) {
                        ServiceDescription serviceDescription = new ServiceDescription();
                        serviceDescription.read(inputProtocol);
                        scratch.add(serviceDescription);
                        i++;
                    }
                    inputProtocol.l();
                } else {
                    j.a.a.l.l_2.b(inputProtocol, type, Integer.MAX_VALUE);
                }
                inputProtocol.g();
            }
        }  finally {
            decodeLock.unlock();
        }
    }

    public static byte[] encodeDescriptionList(final List<ServiceDescription> descriptions) throws j.a.a.g_2 {
        encodeLock.lock();
        try {
            encoder.a.reset();
            j.a.a.l.i_2 protocol = encoder.c;
            protocol.J(new j.a.a.l.n("DescriptionList"));
            // A null list writes no SERVICES_FIELD section at all, while an empty list writes it
            // with a count of 0.
            if (descriptions != null) {
                protocol.w(ServiceList.SERVICES_FIELD);
                protocol.C(new j.a.a.l.f_2((byte) 12, descriptions.size()));
                for (ServiceDescription item : descriptions) {
                    item.write(protocol);
                }
                protocol.D();
                protocol.x();
            }
            protocol.y();
            protocol.K();
            return encoder.a.toByteArray();
        }  finally {
            encodeLock.unlock();
        }
    }
}
