package app.capture.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerThread {
    public String name = null;
    public HandlerThread thread = null;
    public Handler handler = null;

    public WorkerThread(String nm) {
        name = nm;
    }

    /**
     * Returns with the looper already running, so the handler can take posts at once.
     */
    public static WorkerThread start(String nm) {
        WorkerThread thr = new WorkerThread(nm);
        thr.thread = new HandlerThread(thr.name, 0);
        thr.thread.start();
        thr.handler = new Handler(thr.thread.getLooper());
        return thr;
    }

    /**
     * Safe to call twice: fields are nulled after quitting, and later checks skip them.
     */
    public void quit() {
        if (handler != null) {
            handler.getLooper().quit();
        }
        handler = null;

        if (thread != null) {
            thread.quit();
        }
        thread = null;
    }
}
