package app.capture.codec;

import app.base.util.log.Logger;

public final class StopVideoTask implements Runnable {
    public final VideoSession session;

    public StopVideoTask(VideoSession session) {
        this.session = session;
    }

    /**
     * Same guard and ordering as audio. The write end of the pipe is closed before the read end,
     * so the reader sees EOF.
     */
    @Override
    public final void run() {
        VideoSession session = this.session;

        try {
            Logger.debug("stopCapture");
            if (!session.running.get()) {
                throw new Exception("not started");
            }

            // Cleared before closing the pipes so the reader loop exits instead of reporting an
            // error.
            session.running.set(false);

            if (session.recorder != null) {
                session.recorder.stop();
            }

            Logger.debug("video close 1 ok");

            if (session.recorder != null) {
                session.recorder.release();
            }
            session.recorder = null;

            Logger.debug("video close 2 ok");

            if (session.writePipe != null) {
                session.writePipe.close();
            }
            session.writePipe = null;

            Logger.debug("video close 3 ok");

            if (session.readPipe != null) {
                session.readPipe.close();
            }
            session.readPipe = null;

            Logger.debug("video close 4 ok");

            if (session.display != null) {
                session.display.release();
            }
            session.display = null;

            Logger.debug("video close 5 ok");

            if (session.encodeThread != null) {
                session.encodeThread.quit();
            }
            session.encodeThread = null;

            Logger.debug("video close 6 ok");

            if (session.packetThread != null) {
                session.packetThread.quit();
            }
            session.packetThread = null;

            Logger.debug("video close 7 ok");
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
