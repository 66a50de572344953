/*
 * Reads an HTTP response status line for HeaderProtocol.readString. It checks that the first byte
 * is 'H' and copies eight more bytes. It then scans one byte at a time for CR LF and returns state
 * 2, which tells readUntilHeaderEnd that one CR LF has already been seen.
 */
package app.cache.transport;

import java.io.ByteArrayOutputStream;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.transport.TTransport;

/**
 * Implements a single HTTP response line of the form
 * 
 * HTTP/1.1 Response-Number \r\n
 *
 */
public class HttpResponseProtocol extends HeaderProtocol {

    private static final int MAX_HEADER_SIZE = 8192;


    public HttpResponseProtocol(TTransport delegate) {
        super(delegate);
    }

    /**
     * Reads the status line out of the HTTP stream.
     * 
     */
    public int readStartLine(ByteArrayOutputStream s)
            throws TException {
        int abstractState = 0;

        trans_.readAll(buffer, 0, 1);
        // 'H' of "HTTP".
        if (buffer[0] == 0x48) {
            s.write(buffer, 0, 1);

            // Takes "TTP/1.1 " as one unchecked block; readAll fills all eight bytes or throws.
            trans_.readAll(buffer, 0, 8);
            s.write(buffer, 0, buffer.length);

            // Starting at 1 allows at most 8191 further bytes on the status line before the length
            // error below.
            for (int i = 1; i < MAX_HEADER_SIZE; i++) {
                trans_.readAll(buffer, 0, 1);
                s.write(buffer, 0, 1);

                switch (abstractState) {
                    case 0: {
                        if (buffer[0] == 13) {
                            abstractState = 1;
                        }
                        break;
                    }
                    case 1: {
                        if (buffer[0] == 10) {
                            // Returning 2 rather than storing it hands the CR LF already consumed
                            // over to readUntilHeaderEnd.
                            return 2;
                        } else {
                            abstractState = 0;
                        }
                        break;
                    }
                    default:
                        throw new TProtocolException(1,
                                "Unknown state reading header.");
                }
            }
            throw new TProtocolException(1,
                    "Response header text too long");
        } else {
            // Carries the offending first byte, code 1 and this message.
            throw new TransportOptions(buffer[0], 1,
                    "Response header must start with HTTP");
        }
    }
}
