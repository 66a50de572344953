/*
 * Supplies a shared fixed-size executor for background tasks through the companion's
 * SingletonHolder and the static creator. Its size is twice the processor count minus one, with a
 * floor of 5, and its threads come from NameableThreadFactory, so they are named, non-daemon and
 * of normal priority. execute hands a task to the pool and prints, rather than throws, any
 * exception raised when the task is submitted.
 */
package com.alravo.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class FixedThreadPool {
    public static final Companion companion = new Companion();
    public static final f.m.a.a_2<FixedThreadPool> creator = new f.m.a.a_2<FixedThreadPool>() {
        @Override
        public FixedThreadPool invoke() {
            return new FixedThreadPool();
        }
    };
    public final ExecutorService executor;

    public static final class Companion extends SingletonHolder<FixedThreadPool> {
        @Override
        public f.m.a.a_2<FixedThreadPool> getCreator() {
            return FixedThreadPool.creator;
        }
    }

    public FixedThreadPool() {
        int i;
        // For example, 2 processors give 3, which is raised to 5, and 8 processors give 15.
        int availableProcessors = (Runtime.getRuntime().availableProcessors() * 2) - 1;
        if (availableProcessors < 5) {
            i = 5;
        } else {
            i = availableProcessors;
        }
        c.k.a.i_2.c(f.m.b.d_2.g("Create FixedThreadPool with corePoolSize ", Integer.valueOf(i)));
        ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(i, new NameableThreadFactory("P2P-threadpool"));
        f.m.b.d_2.c(newFixedThreadPool, "newFixedThreadPool(corePoolSize, NameableThreadFactory(\"P2P-threadpool\"))");
        this.executor = newFixedThreadPool;
    }

    public final void execute(Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names threads as prefix-thread-N with N counting from 1, so the first pool thread is
     * P2P-threadpool-thread-1. The thread group is fixed at construction: the security manager's
     * group when one is installed, otherwise the constructing thread's group.
     */
    public static final class NameableThreadFactory implements ThreadFactory {
        public final AtomicInteger threadCounter;
        public final ThreadGroup threadGroup;
        public final String namePrefix;

        public NameableThreadFactory(String name) {
            f.m.b.d_2.d(name, "name");
            this.threadCounter = new AtomicInteger(1);
            SecurityManager securityManager = System.getSecurityManager();
            ThreadGroup group = null;
            if (securityManager != null) {
                ThreadGroup securityGroup = securityManager.getThreadGroup();
                f.m.b.d_2.c(securityGroup, "s.threadGroup");
                group = securityGroup;
            }
            if (group == null) {
                ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
                f.m.b.d_2.c(currentGroup, "currentThread().threadGroup");
                group = currentGroup;
            }
            this.threadGroup = group;
            this.namePrefix = f.m.b.d_2.g(name, "-thread-");
        }

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable runnable) {
            f.m.b.d_2.d(runnable, "r");
            // getAndIncrement keeps names unique when threads are created at the same time; a
            // stack size of 0 leaves the choice to the JVM.
            Thread thread = new Thread(this.threadGroup, runnable, f.m.b.d_2.g(this.namePrefix, Integer.valueOf(this.threadCounter.getAndIncrement())), 0);
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are forced to non-daemon and priority 5 whichever thread triggers creation.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (!(thread.getPriority() == 5)) {
                thread.setPriority(5);
            }
            return thread;
        }
    }
}
