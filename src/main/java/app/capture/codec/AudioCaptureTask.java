package app.capture.codec;

import android.os.Process;

import app.base.util.log.Logger;

import com.connectsdk.service.webos.lgcast.screenmirroring.service.MirroringService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AudioCaptureTask implements Runnable {
    public final AudioSession session;

    public AudioCaptureTask(AudioSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        AudioSession session = this.session;

        Logger.debug("executeAudioCapture start");
        final var bsize = 1024;
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        final var data = new short[bsize];
        var rd = 0;
        // A read of 0 keeps looping; only a negative return ends the loop as an error.
        while (session.running.get() && (rd = session.recorder.read(data, 0, data.length)) > -1) {
            try {
                // Each short becomes two bytes in native order. Example: 1024 samples give 2048
                // bytes.
                final var bb = new byte[rd * 2];
                ByteBuffer.wrap(bb).order(ByteOrder.nativeOrder()).asShortBuffer().put(data, 0, rd);
                final var w = session.worker;
                if (w != null) {
                    final var r = new EncodeAudioTask(session, bb);
                    final var h = w.handler;
                    if (h != null) {
                        h.post(r);
                    }
                }
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }

        // rd is also checked after the loop stops because running was cleared. A failed last read
        // still counts.
        if (rd <= -1) {
            Logger.info("AudioRecord read error");

            // the loop ended on a read error; report it to the mirroring service
            final var cs = session.mirrorSink;
            if (cs != null) {
                MirroringService.a(cs.service);
            }
        }

        Logger.debug("executeAudioCapture end");
    }
}
