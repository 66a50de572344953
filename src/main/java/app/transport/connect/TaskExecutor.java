/*
 * Runs runnables on a fixed-size thread pool, wrapping each in a TaskRunnable that carries an id,
 * a name and the executor's TaskTracker. When a task starts or finishes on a pool thread, the
 * tracker adds or removes it in the shared tasks list and adjusts activeCount, both under lock.
 * initialize or initializeDefault must run before any execute call. shutdown stops the pool,
 * cancels tracked tasks that outlive the first wait, and resets the executor so initialize can
 * build a new pool.
 */
package app.transport.connect;

import app.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor implements Executor {
    public String tag = "TaskExecutor.";
    public TaskListener listener;
    public int maxThreads;
    public ThreadPoolExecutor threadPool = null;
    public boolean initialized = false;
    public List<TaskRunnable> tasks;
    public boolean allowRejection;

    public AtomicInteger activeCount;
    /**
     * Next task id, starting at 1; it is read and incremented only inside the synchronized
     * executeTask.
     */
    public int taskCounter = 1;
    /**
     * Guards tasks and the replacement of activeCount; the tracker takes it from pool threads.
     */
    public final Object lock = new Object();

    public TaskExecutor(final String tag) {
        this.tag = CommonUtils.appendTwo(new StringBuilder(), this.tag, tag);
    }

    public synchronized void execute(final String taskName, final Runnable runnable) {
        this.executeTask(new TaskRunnable(taskName, runnable));
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        this.executeTask(new TaskRunnable(runnable));
    }

    public synchronized void executeTask(final TaskRunnable taskRunnable) {
        if(!this.initialized) {
            throw new IllegalStateException("Task Executor not initialized");
        }

        synchronized (this.lock) {
            // activeCount counts tasks that have started, not queued ones. With maxThreads 2 and
            // two tasks running, a third is rejected; if two were submitted but have not started
            // yet, a third is accepted and queued.
            if (allowRejection && activeCount.get() >= this.maxThreads) {
                throw new RejectedExecutionException("No free threads for execution. #Threads in use :" + activeCount.get() + ". #Total threads :" + this.maxThreads);
            }
        }

        taskRunnable.taskId = taskCounter++;
        taskRunnable.listener = this.listener;
        taskRunnable.tag = this.tag;
        WhisperLogger.debug(tag, "Setting up task# " + taskRunnable.taskId + " to execute. #Threads in use :" + activeCount.get() + ". #Total threads :" + this.maxThreads, null);
        this.threadPool.execute(taskRunnable);
    }

    public synchronized void initializeDefault(final int maxThreads) {
        initialize(maxThreads, null, false);
    }

    @Deprecated
    public synchronized void initialize(final int maxThreads, final ThreadPoolExecutor threadPool, final boolean fixedSize) {
        if(this.initialized) {
            WhisperLogger.debug(tag, "Task Executor already initialized. Skipping initialization", null);
            return;
        }
        // Core and maximum size are both maxThreads and the queue is unbounded, so extra tasks
        // wait instead of adding threads; core threads may end after 60 seconds idle. A maxThreads
        // of 0 or less makes the constructor throw IllegalArgumentException, which leaves the
        // executor uninitialized.
        this.threadPool = new ThreadPoolExecutor(maxThreads, maxThreads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadUtils.NamedThreadFactory(this.tag));
        this.threadPool.allowCoreThreadTimeOut(true);
        this.maxThreads = maxThreads;
        synchronized (lock) {
            this.tasks = new ArrayList<TaskRunnable>();
            this.activeCount = new AtomicInteger(0);
        }
        this.listener = new TaskTracker();
        this.initialized = true;
        this.allowRejection = fixedSize;
    }

    public synchronized void shutdown(final long waitPeriod, final long maxWait) {
        if(this.threadPool == null || this.threadPool.isShutdown()) {
            WhisperLogger.info3(tag, "Executor Service was already shutdown", null);
            return;
        }

        this.threadPool.shutdown();

        // After shutdown the pool accepts no new tasks but still runs queued ones; this first
        // waits up to waitPeriod ms for them.
        if(waitPeriod > 0) {
            try {
                this.threadPool.awaitTermination(waitPeriod, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                WhisperLogger.warn(tag, "Interrupted waiting for Server termination", e);
                Thread.currentThread().interrupt();
            }
        }

        // Tasks still tracked get onCancel, and tasks becomes null so later tracker callbacks only
        // log. The second wait uses what is left of maxWait: waitPeriod 2000 and maxWait 5000 wait
        // up to 3000 ms more, while a maxWait at or below waitPeriod skips it.
        if(!this.threadPool.isTerminated()) {
            synchronized (lock) {
                if (tasks != null && !tasks.isEmpty()) {
                    for (TaskRunnable taskRunnable : tasks) {
                        taskRunnable.onCancel();
                    }
                }
                tasks = null;
            }
            long remaining = maxWait - waitPeriod;
            if (remaining > 0 && !Thread.currentThread().isInterrupted()) {
                try {
                    this.threadPool.awaitTermination(remaining, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    WhisperLogger.warn(tag, "Interrupted waiting for Server termination", e);
                    Thread.currentThread().interrupt();
                }
            }
        }
        // With initialized cleared, execute throws until initialize runs again.
        this.threadPool = null;
        this.initialized = false;
    }

    public interface TaskListener {
    }

    public static class TaskRunnable implements Runnable {
        public int taskId;
        public TaskListener listener;
        public String tag;
        public Runnable runnable;
        public String name;

        public TaskRunnable() {
            super();
        }

        public TaskRunnable(final Runnable runnable) {
            this();
            this.runnable = runnable;
        }

        public TaskRunnable(final String taskName) {
            this();
            this.name = taskName;
        }

        public TaskRunnable(final String taskName, final Runnable runnable) {
            this(runnable);
            this.name = taskName;
        }

        @Override
        public void run() {
            // The thread is renamed while the task runs: taskId 7 named sync gives the label
            // #7_sync, or #7 with no name. The old name is restored in the finally block.
            final String name = ThreadUtils.startThread(CommonUtils.newBuilder("#").append(taskId).append(getTaskLabel()).toString());
            try {
                if (listener != null) {
                    ((TaskTracker) listener).onTaskStart(this);
                }
                runTask();
            } catch (Exception e) {
                WhisperLogger.error(tag, "Exception when executing task with ID :" + taskId, e);
                if (listener != null) {
                    WhisperLogger.error(((TaskTracker)listener).executor.tag, "Error executing task :" + taskId + ". Error Code :0", null);
                }
            } finally {
                try {
                    if (listener != null) {
                        ((TaskTracker) listener).onTaskComplete(this);
                    }
                } catch (Exception e) {
                    WhisperLogger.error(tag, CommonUtils.newBuilder("Exception when completing task with ID :")
                                                 .append(taskId).toString(), e);
                }

                ThreadUtils.endThread(getTaskLabel(), name);
            }
        }

        /**
         * A null runnable, as left by the no-argument and name-only constructors, makes this do
         * nothing.
         */
        public void runTask() {
            if(runnable != null) {
                runnable.run();
            }
        }

        public String getTaskLabel() {
            return (name == null) ? "" : (CommonUtils.newBuilder("_").append(name).toString());
        }

        /**
         * Called by shutdown for tasks still tracked when the first wait ends; does nothing here.
         */
        public void onCancel() {

        }

    }

    /**
     * Bound to its TaskExecutor, so it reads and writes that executor's tasks, activeCount and
     * lock.
     */
    public class TaskTracker implements TaskListener {

        // Executor this tracker reports to.
        private final TaskExecutor executor = TaskExecutor.this;

        public void onTaskComplete(final TaskRunnable task) {
            synchronized (lock) {
                // After shutdown a finishing task returns here without decrementing. Removal uses
                // identity, since TaskRunnable does not override equals.
                if (tasks == null) {
                    WhisperLogger.debug(tag, "Executor shutdown already. Not removing task : " + task.taskId + ". #Threads in use :" + activeCount + ". #Total threads :" + maxThreads, null);
                    return;
                }
                activeCount.decrementAndGet();
                tasks.remove(task);
            }
        }

        public void onTaskStart(final TaskRunnable task) {
            synchronized (lock) {
                if(tasks == null) {
                    WhisperLogger.debug(tag, "Executor shutdown already. Could not execute task: " + task.taskId + ". #Threads in use :" + activeCount + ". #Total threads :" + maxThreads, null);
                    return;
                }
                activeCount.incrementAndGet();
                tasks.add(task);
            }
        }

    }
}
