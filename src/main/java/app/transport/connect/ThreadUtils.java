package app.transport.connect;

import app.common.util.CommonUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    public static final ThreadGroup threadGroup = new ThreadGroup("WPThreadGroup");

    /**
     * Unbounded cached pool for ad-hoc work; the main pool has a single thread, so its tasks run
     * one at a time in order.
     */
    public static final ExecutorService workerPool = Executors.newCachedThreadPool(new NamedThreadFactory("WPWorker"));
    public static final ScheduledExecutorService mainThreadPool = Executors.newScheduledThreadPool(1, new ThreadUtils.NamedThreadFactory("WhisperPlayMainThread")) ;

    public static void endThread(final String name, final String threadName) {
        final Thread thr = Thread.currentThread();
        if (name != null) {
            WhisperLogger.debug("ThreadUtils", CommonUtils.newBuilder("End ")
                                         .append(thr.getName())
                                         .append(" isInterrupted=")
                                         .append(thr.isInterrupted())
                                         .toString(), null);
        }
        // Restores the name saved by startThread; must be given that returned value.
        Thread.currentThread().setName(threadName);
    }

    /**
     * Returns the previous name for endThread. A null name leaves the thread unchanged.
     */
    public static String startThread(final String name) {
        final String threadName = Thread.currentThread().getName();

        if (name != null) {
            Thread.currentThread().setName(threadName + "(" + name + ")");
            WhisperLogger.debug("ThreadUtils", "Start " + Thread.currentThread().getName(), null);
        }

        return threadName;
    }

    public static <T> Future<T> submitTimed(final String threadName, final Callable<T> callable) {
        // The queue delay is logged under the fixed metric name, and threadName is used to label
        // the thread.
        return workerPool.submit(new TimedCallable("CYMEREN_THREADPOOL_TASK_TIME_TO_RUN_", 0, threadName, callable));
    }

    /**
     * Wraps a Runnable so that, each time it runs, the time elapsed since its creation (or since the end of its
     * previous run) minus an offset is logged as an ADD_TIMER metric, and the current thread is renamed while
     * the original Runnable executes.
     *
     * @param threadName Name appended to the thread name while running.
     * @param run Original Runnable.
     * @param description Name of the metric being logged.
     * @param startTimeMicros Offset subtracted from the first measurement.
     * @param stopModifier Offset subtracted from measurements after the first run.
     * @return new Runnable.
     */
    public static Runnable timedRunnable(final String threadName, final Runnable run, final String description, final long startTimeMicros, final long stopModifier) {
        Runnable runnable = new Runnable() {

            private long objectCreationTimeMicros = System.nanoTime() / 1000;

            private long timeStamp = startTimeMicros;

            @Override
            public void run() {
                final long now = System.nanoTime() / 1000;
                // The first run measures from creation minus startTimeMicros. Later runs measure
                // from the end of the previous run minus stopModifier.
                WhisperLogger.logMetric(null, description, WhisperLogger.Logger2.LogEvent.ADD_TIMER, now - objectCreationTimeMicros - timeStamp);
                String threadName2 = startThread(threadName);
                try{
                    run.run();
                }finally {
                    endThread(threadName, threadName2);
                    objectCreationTimeMicros = System.nanoTime() / 1000;
                    timeStamp = stopModifier;
                }
            }
        };

        return runnable;
    }

    public static void postToMainThread(final String threadName, final Runnable runnable) {
        mainThreadPool.execute(timedRunnable(threadName, runnable, "CYMEREN_MAIN_THREAD_TASK_TIME_TO_RUN_", 0, 0));
    }

    public static void postToThreadPool(final String threadName, final Runnable runnable) {
        workerPool.execute(timedRunnable(threadName, runnable, "CYMEREN_THREADPOOL_TASK_TIME_TO_RUN_", 0, 0));
    }

    /**
     * <p>An implementation of ThreadFactory which allows naming of the thread with given thread name. This ensures
     * that threads can be logically grouped together with easily identifiable names.</p>
     *
     */
    public static class NamedThreadFactory implements ThreadFactory {

        public static final AtomicInteger threadCounter = new AtomicInteger(0);

        public final AtomicInteger threadIndex = new AtomicInteger(0);

        public final String prefix;

        public NamedThreadFactory(final String name) {
            // The global counter makes prefixes unique across factories, for example
            // "WP_3_WPWorker_0" for the first thread of the third factory.
            this.prefix = CommonUtils.newBuilderPair("WP", "_").append(threadCounter.incrementAndGet()).append("_").append(name).append("_").toString();
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            return new Thread(threadGroup,
                              runnable,
                              prefix + threadIndex.getAndIncrement());
        }

    }
}
