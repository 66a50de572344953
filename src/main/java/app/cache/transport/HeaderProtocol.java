/*
 * A Thrift protocol base that carries header text only as strings. readString calls the subclass's
 * readStartLine, which consumes the first line and returns a state. readUntilHeaderEnd then
 * continues byte by byte from that state until CR LF CR LF, appending everything to one buffer
 * that is decoded as UTF-8. Numeric, boolean, byte and binary calls throw TProtocolException.
 * Begin and end calls for structs, fields, lists, maps, sets and messages do nothing or return
 * null. writeString sends UTF-8 bytes straight to the transport.
 */
package app.cache.transport;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TTransport;

/**
 * Supplies a protocol stack for use with HTTP headers only.
 *
 */
public abstract class HeaderProtocol extends TProtocol {

    /**
     * Caps both the characters accepted by writeString and the bytes scanned by readUntilHeaderEnd
     * after the start line.
     */
    private static final int MAX_HEADER_SIZE = 8192;
    /**
     * Scratch buffer shared by every read on this instance: one-byte reads use index 0, and
     * subclasses may fill all eight bytes at once.
     */
    public final byte[] buffer = new byte[8];


    public HeaderProtocol(TTransport delegate) {
        super(delegate);
    }

    public byte[] readBinary() throws TException {
        // Code 5 is TProtocolException.NOT_IMPLEMENTED in the Thrift library.
        throw new TProtocolException(5,
                "Cannot read binary data from headers");
    }

    public boolean readBool() throws TException {
        throw new TProtocolException(5, "Cannot read boolean from headers");
    }

    public byte readByte() throws TException {
        throw new TProtocolException(5, "Cannot read byte from headers");
    }

    public double readDouble() throws TException {
        // readI64 always throws for headers.
        return readI64();
    }

    /**
     * Field, list, map, set and message headers come back null, so only readString yields data
     * from this protocol.
     */
    public TField readFieldBegin() throws TException {
        return null;
    }

    public void readFieldEnd() {
    }

    public short readI16() throws TException {
        throw new TProtocolException(5, "Cannot read i16 from headers");
    }

    public int readI32() throws TException {
        throw new TProtocolException(5, "Cannot read i32 from headers");
    }

    public long readI64() throws TException {
        throw new TProtocolException(5, "Cannot read i64 from headers");
    }

    public TList readListBegin() throws TException {
        return null;
    }

    public void readListEnd() {
    }

    public TMap readMapBegin() throws TException {
        return null;
    }

    public void readMapEnd() {
    }

    public TMessage readMessageBegin() throws TException {
        return null;
    }

    public void readMessageEnd() {
    }

    public TSet readSetBegin() throws TException {
        return null;
    }

    public void readSetEnd() {
    }

    public String readString() throws TException {
        try {
            ByteArrayOutputStream str = new ByteArrayOutputStream(200);
            // readStartLine fills str with the start line and returns the state to resume from, so
            // both calls append to one buffer in order; HttpResponseProtocol returns 2 after the
            // status line's CR LF, so one more CR LF ends the header.
            readUntilHeaderEnd(str, readStartLine(str));

            // Decodes the whole header, start line included, with its closing CR LF CR LF.
            return str.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new TException("JVM does not support UTF-8");
        }
    }

    public TStruct readStructBegin() {
        return new TStruct();
    }

    public void readStructEnd() {
    }

    public void writeBool(boolean b) throws TException {
        throw new TProtocolException(5,
                "Cannot write boolean to headers");

    }

    public void writeFieldBegin(TField map) throws TException {
    }

    public void writeFieldEnd() {
    }

    public void writeFieldStop() throws TException {
    }

    public void writeI16(short i16) throws TException {
        throw new TProtocolException(5, "Cannot write i16 to headers");

    }

    public void writeI32(int i32) throws TException {
        throw new TProtocolException(5, "Cannot write i32 to headers");

    }

    public void writeI64(long i64) throws TException {
        throw new TProtocolException(5, "Cannot write i64 to headers");

    }

    public void writeListBegin(TList list) throws TException {
    }

    public void writeListEnd() {
    }

    public void writeMapBegin(TMap map) throws TException {
    }

    public void writeMapEnd() {
    }

    public void writeMessageBegin(TMessage set) throws TException {
    }

    public void writeMessageEnd() {
    }

    public void writeString(String s) throws TException {
        try {
            // The limit counts UTF-16 chars before encoding, so the bytes written can exceed 8192;
            // for example, 8192 characters that each take three UTF-8 bytes write 24576 bytes.
            if( s.length() > MAX_HEADER_SIZE) throw new TException("String write contains more than max chars. Size:" + s.length() + ". Max:" + MAX_HEADER_SIZE);            
            byte[] b = s.getBytes("UTF-8");
            // Writes only to the transport and does not flush it.
            trans_.write(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
            throw new TException("JVM does not support UTF-8");
        }
    }

    public void writeStructBegin(TStruct struct) {
    }

    public void writeStructEnd() {
    }


    /**
     * Must read the start line into str and return a state from 0 to 3 for readUntilHeaderEnd to
     * start in; any other value makes readUntilHeaderEnd throw at the first byte.
     */
    public abstract int readStartLine(ByteArrayOutputStream str) throws TException;

    /**
     * Reads the rest of the header up to the empty line that ends it,
     * starting in the given line state.
     */
    public final void readUntilHeaderEnd(ByteArrayOutputStream str, int abstractState)
            throws TException {
        int state = abstractState;

        // Each pass reads and records exactly one byte, so at most MAX_HEADER_SIZE bytes are read
        // after the start line; readAll throws if the transport cannot supply the byte.
        for (int i = 0; i < MAX_HEADER_SIZE; i++) {
            trans_.readAll(buffer, 0, 1);
            str.write(buffer, 0, 1);

            // States count the bytes seen of the closing CR LF CR LF.
            switch (state) {
                // Trace of the ending CR LF CR LF from state 0: CR gives 1, LF gives 2, CR gives
                // 3, and the final LF returns.
                case 0: {
                    if (buffer[0] == 13) {
                        state = 1;
                    }
                    break;
                }
                case 1: {
                    if (buffer[0] == 10) {
                        state = 2;
                    } else {
                        // A mismatched byte always returns to 0, even a CR, which is then not
                        // counted as the start of a new CR LF.
                        state = 0;
                    }
                    break;
                }
                case 2: {
                    if (buffer[0] == 13) {
                        state = 3;
                    } else {
                        state = 0;
                    }
                    break;
                }
                case 3: {
                    if (buffer[0] == 10) {
                        // Returns with the final LF already written to str.
                        return;
                    } else {
                        state = 0;
                    }
                    break;
                }
                default:
                    throw new TException("Unknown state reading header");
            }
        }

        // Code 1 is TProtocolException.INVALID_DATA, thrown after MAX_HEADER_SIZE bytes without
        // the closing sequence.
        throw new TProtocolException(1, "Header data too long.");
    }
}
