package app.cache.transport;

import app.error.WptException;
import java.io.ByteArrayOutputStream;
import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransport;

/**
 * Reads the start line of an HTTP request header.
 */
public class HttpRequestProtocol extends HeaderProtocol {

    private static final int MAX_URI_LENGTH = 264;

    public HttpRequestProtocol(TTransport delegate) {
        super(delegate);

    }

    /**
     * Verifies the method and request uri of the HTTP stream.
     *
     */
    public int readStartLine(ByteArrayOutputStream s) throws TException {
        // Always 0, so readUntilHeaderEnd starts with no terminator bytes seen.
        int abstractState = 0;
        trans_.readAll(buffer, 0, 1);
        // 'P' for POST or 'G' for GET.
        if ((buffer[0] == 0x50) || (buffer[0] == 0x47)) {
            s.write(buffer, 0, 1);
            // Read until request filename gone.
            int abstractSpace = 0;
            int abstractUriLength = 0;
            // Stops at the second space. This consumes the method, the space, the URI and the
            // space after it, for example "ET /a " after the initial G.
            do {
                trans_.readAll(buffer, 0, 1);
                if (buffer[0] == 0x20)
                    abstractSpace++;
                s.write(buffer, 0, 1);
                abstractUriLength++;
                // The count includes the method letters and both spaces, so for GET the URI alone
                // may be at most 259 bytes.
                if (abstractUriLength > MAX_URI_LENGTH) {
                    throw new WptException(
                            414,
                            "URI too long when reading HTTP header");
                }
            } while (abstractSpace != 2);
            // Protocol identifier, e.g. "HTTP/1.1".
            trans_.readAll(buffer, 0, 8);
            // Copies all 8 bytes of buffer, which is exactly the 8 just read, such as "HTTP/1.1".
            // The CR LF that follows is left for the terminator scan.
            s.write(buffer, 0, buffer.length);
        } else {
            throw new TransportOptions(buffer[0], 1,
                    "HTTP request must start with POST or GET");
        }
        return abstractState;
    }
}
