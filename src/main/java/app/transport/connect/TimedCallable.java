/*
 * Wraps a Callable so that each call first logs an ADD_TIMER value under the metric name in tag:
 * the microseconds since construction minus startModifier. It then runs the callable with the
 * thread name suffixed by description and restores the name afterwards. Example: built at 1000 and
 * called at 4500 microseconds with modifier 0, it logs 3500.
 */
package app.transport.connect;

import java.util.concurrent.Callable;

public final class TimedCallable implements Callable {
    public final String description;
    public final Callable callable;
    public long startTimeMicros;
    public final String tag;
    public final long startModifier;

    public TimedCallable(final String tag, final long startModifier, final String description, final Callable callable) {
        this.tag = tag;
        this.startModifier = startModifier;
        this.description = description;
        this.callable = callable;
        this.startTimeMicros = System.nanoTime() / 1000;
    }

    @Override
    public final Object call() throws Exception {
        final long now = System.nanoTime() / 1000;
        WhisperLogger.logMetric(null, this.tag, WhisperLogger.Logger2.LogEvent.ADD_TIMER, now - this.startTimeMicros - this.startModifier);
        String oldThreadName = ThreadUtils.startThread(this.description);
        try {
            Object ret = this.callable.call();
            return ret;
        } finally {
            ThreadUtils.endThread(this.description, oldThreadName);
        }
    }
}
