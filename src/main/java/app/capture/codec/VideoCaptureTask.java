package app.capture.codec;

import android.os.Process;

import app.base.util.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public final class VideoCaptureTask implements Runnable {
    // size of one MPEG-TS packet
    private static final int PACKET_SIZE = 188;

    public final VideoSession session;

    public VideoCaptureTask(VideoSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        VideoSession session = this.session;

        Logger.debug("executeVideoCapture start");
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        final var data = new byte[PACKET_SIZE];
        // Reads raw transport-stream bytes that the recorder writes into the pipe.
        final var is = new FileInputStream(session.readPipe.getFileDescriptor());
        while (session.running.get()) {
            var idx = 0;
            // Gathers exactly one 188-byte packet across short reads. EOF or an error ends the
            // task.
            for (; idx < PACKET_SIZE; ) {
                if (!session.running.get()) {
                    Logger.debug("executeVideoCapture end");
                    return;
                }
                var rd = -1;
                try {
                    rd = is.read(data, idx, PACKET_SIZE - idx);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (rd > 0) {
                    idx += rd;
                } else {
                    Logger.debug("executeVideoCapture end");
                    return;
                }
            }
            // Copied so later reads into the shared buffer do not change the posted packet.
            final var b = Arrays.copyOf(data, PACKET_SIZE);
            final var w = session.packetThread;
            if (w != null) {
                final var r = new VideoPacketTask(session, b);
                final var h = w.handler;
                if (h != null) {
                    h.post(r);
                }
            }
        }

        Logger.debug("executeVideoCapture end");
    }
}
