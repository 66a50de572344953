package app.capture.codec;

import android.media.AudioRecord;
import android.os.Handler;

import app.base.util.log.Logger;
import app.capture.thread.WorkerThread;
import app.cast.sdk.service.mirroring.capture.state.CaptureState;

import java.util.concurrent.atomic.AtomicBoolean;

public class AudioSession {
    public AudioEncoder encoder;
    public AudioRecord recorder;
    public Handler handler;
    public WorkerThread worker;
    public CaptureState mirrorSink;
    public AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Stops on a separate thread and waits at most 5 s, so a stuck codec cannot block the caller.
     */
    public void stop() {
        final var thread = Logger.runInThread(new StopAudioTask(this));
        try {
            thread.join(5 * 1000);
            Logger.info("audio close completed");
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
