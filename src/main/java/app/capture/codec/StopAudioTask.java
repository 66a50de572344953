package app.capture.codec;

import app.base.util.log.Logger;

public final class StopAudioTask implements Runnable {
    public final AudioSession session;

    public StopAudioTask(AudioSession session) {
        this.session = session;
    }

    /**
     * Tears down in order: recorder, then codec, then worker thread. A second call only logs "not
     * started".
     */
    @Override
    public final void run() {
        AudioSession session = this.session;

        try {
            Logger.debug("stopCapture");
            if (!session.running.get()) {
                throw new Exception("not started");
            }

            // Cleared first so the capture loop exits before the recorder is released.
            session.running.set(false);

            if (session.recorder != null) {
                session.recorder.stop();
            }

            Logger.debug("audio close 1 ok");

            if (session.recorder != null) {
                session.recorder.release();
            }
            session.recorder = null;

            Logger.debug("audio close 2 ok");

            final var encoder = session.encoder;
            if (encoder != null) {
                Logger.debug("close");
                if (encoder.codec != null) {
                    encoder.codec.stop();
                }
                if (encoder.codec != null) {
                    encoder.codec.release();
                }
                encoder.codec = null;
            }
            session.encoder = null;

            Logger.debug("audio close 3 ok");

            if (session.worker != null) {
                session.worker.quit();
            }
            session.worker = null;

            Logger.debug("audio close 4 ok");
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
