/*
 * Wraps a response body source, passing every read through to the caller while copying the bytes
 * into a buffer sized by the declared content length. Progress goes to the body's listener in
 * 64000-byte chunks taken from a mark. The tail and the full array are sent on close. The
 * reported-chunk counter and the mark must stay in step with the buffer position.
 */
package com.alravo.core.segment;

import c.k.a.i_2;

import i.b0;
import i.m;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

final public class ProgressForwardingSource extends m {

    public final ProgressResponseBody body;
    public final ByteBuffer byteBuffer;
    public final long contentLength;
    public int reportedChunks;
    public boolean marked;
    public volatile boolean closed;

    public ProgressForwardingSource(ProgressResponseBody responseBody, b0 delegate) {
        super(delegate);
        this.body = responseBody;
        long declaredLength = responseBody.getResponseBody().contentLength();
        // Lengths that are negative or above int range become 0, which turns off buffering and
        // chunk reports.
        this.contentLength = declaredLength >= 0L && declaredLength <= Integer.MAX_VALUE ? declaredLength : 0L;
        this.byteBuffer = ByteBuffer.allocate((int) contentLength);
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (closed) return;
        closed=true;
        // Bytes buffered but not yet reported. With 150000 bytes and two chunks sent, 150000 −
        // 128000 = 22000 go out as the final update.
        int size = byteBuffer.position() - reportedChunks * 64000;
        // bytebuffer 还有剩余数据
        if (size > 0) {
            if (1 <= size && size <= 64000) {
                byte[] bytes = new byte[size];
                ((Buffer) byteBuffer).reset();
                byteBuffer.get(bytes, 0, size);
                body.progressListener.update(ByteBuffer.wrap(bytes), true);
            } else {
                i_2.b("error in InputStreamWrapper, size is " +size);
            }
        }
        // Called even when nothing was buffered. The content type is rendered with String.valueOf,
        // so a null type arrives as "null".
        body.progressListener.bodyComplete(byteBuffer.array(), String.valueOf(body.responseBody.contentType()));
    }

    @Override
    public long read(i.f_2 sink, long byteCount) throws IOException {
        // A count of -1 is reported to the listener as an error and treated as zero bytes read.
        if (byteCount == -1) {
            body.progressListener.onError("ProgressResponseBody byteCount is "+byteCount);
            return 0;
        }
        i.f_2 directReceiver=new i.f_2();
        long direct = super.read(directReceiver, byteCount);
        if (direct == -1L) return direct;
        directReceiver.b(sink, 0, direct);
        if (contentLength == 0L) return direct;

        // The first mark sits at position 0; afterwards it always points at the first unreported
        // byte.
        if (!marked) {
            marked = true;
            ((Buffer) byteBuffer).mark();
        }

        // Reads past the declared length abort instead of overflowing the fixed buffer.
        if (direct > byteBuffer.remaining()) {
            throw new IOException("response body exceeds Content-Length " + contentLength);
        }

        byte[] directBytes = directReceiver.U();
        byteBuffer.put(directBytes, 0, (int) direct);

        int reportedBytes = reportedChunks * 64000;
        int currentBytes = byteBuffer.position() - reportedBytes;
        // At most one chunk is emitted per read. The final flag is true only when this chunk ends
        // exactly at the content length.
        if (currentBytes >= 64000) {
            byte[] bytes = new byte[64000];
            int pos = byteBuffer.position();
            ((Buffer) byteBuffer).reset();
            byteBuffer.get(bytes, 0, bytes.length);

            // 重置 byteBuffer
            ((Buffer) byteBuffer).mark();
            this.body.progressListener.update(ByteBuffer.wrap(bytes), byteBuffer.position() == (int) contentLength);

            ((Buffer) byteBuffer).position(pos);
            reportedChunks++;
        }
        return direct;
    }

}
