package app.capture.codec;

import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import app.base.util.log.Logger;
import app.capture.thread.WorkerThread;
import app.cast.sdk.service.mirroring.capture.state.CaptureState;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoSession {
    public VirtualDisplay display;
    public MediaRecorder recorder;
    public Handler handler;
    public WorkerThread encodeThread;
    public WorkerThread packetThread;
    public CaptureState mirrorSink;

    /**
     * -1 matches no real PID until the PAT and PMT have been parsed.
     */
    public int patPid = -1;
    public int pmtPid = -1;
    public byte[] configBytes = null;

    public ParcelFileDescriptor writePipe = null;
    public ParcelFileDescriptor readPipe = null;

    /**
     * Collects payload between PES starts. Only the packet thread touches it.
     */
    public ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public long lastPcr = 0;
    public int configRepeats = 0; // sent up to 5 times after each new config

    public AtomicBoolean running = new AtomicBoolean(false);

    public void stop() {
        final var thread = Logger.runInThread(new StopVideoTask(this));
        try {
            thread.join(5 * 1000);
            Logger.debug("video close completed");
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
