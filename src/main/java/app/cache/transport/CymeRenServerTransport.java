/*
 * Wraps a server transport so that each connection it accepts is wrapped in a CymeRenTransport
 * that carries this object's channel, secure flag and transport handle. That connection is opened
 * for accept before it is returned. If opening fails, the new connection is closed and the error
 * is rethrown. Any other unexpected failure during accept also closes the wrapped server
 * transport.
 */
package app.cache.transport;

import app.error.WptException;
import app.transport.connect.WhisperLogger;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Wraps a server transport so that each accepted connection is returned as an opened
 * CymeRenTransport on this channel.
 */
public class CymeRenServerTransport extends DelegatingSocket {

    public String channel = null;
    /**
     * Passed into every accepted CymeRenTransport; neither constructor sets it, so it stays null
     * unless a caller assigns it.
     */
    public ChannelHandle transport = null;
    public boolean secure = false;
    public boolean durable = false;

    public CymeRenServerTransport(TServerTransport delegate, String channel, boolean durable,
                                       boolean secure ) {
        super(delegate);
        this.channel = channel;
        this.secure = secure;
        this.durable = durable;
    }

    /**
     * Leaves durable at its false default.
     */
    public CymeRenServerTransport(TServerTransport delegate, String channel) {
        super(delegate);
        this.channel = channel;
        this.secure = false;
    }

    @Override
    public TTransport acceptImpl()
            throws TTransportException {
        WhisperLogger.debug("TCymeRenServerTransport", "WL Transport AcceptImpl chan="
                + channel, null);

        try {
            CymeRenTransport chnl = new CymeRenTransport(
                        delegate.accept(), null, null, null, null, false, transport, null,
                        channel, null, secure, null, 0, null, null, null);

            try {
                chnl.openForAccept();
                return chnl;
            } catch (WptException e) {
                WhisperLogger
                        .error("TCymeRenServerTransport",
                                "Fail to open TCymeRenTransport during TCymeRenServerTransport accept",
                                e);
                // Closing before rethrowing means the accepted connection is not left open when
                // the caller gets an exception instead of it.
                chnl.close();
                throw new WptException(e.code, e);
            } catch (TTransportException e) {
                WhisperLogger
                        .error("TCymeRenServerTransport",
                                "Fail to open TCymeRenTransport during TCymeRenServerTransport accept",
                                e);
                chnl.close();
                throw new TTransportException(e);
            }
        }
        catch (WptException e) {
            // Rethrown unchanged so that errors already handled inside are not wrapped again and
            // do not close the server transport below.
            throw e;
        } catch (TTransportException e) {
            throw e;
        } catch (Exception e) {
            WhisperLogger.debug("TCymeRenServerTransport",
                    "Problem accepting connection", e);
            try {
                // Only exceptions other than WptException and TTransportException reach here, such
                // as a runtime exception from the CymeRenTransport constructor.
                this.delegate.close();
            } catch (Exception e2) {
                // Ignored; the accept failure is reported below.
            }
            throw new TTransportException(e);

        }
    }


}
