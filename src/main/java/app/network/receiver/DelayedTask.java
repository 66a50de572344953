package app.network.receiver;

import device.net.IpAddressUtil;
import base.util.CompareUtils;

import java.util.concurrent.Callable;

/**
 * This class will be used to attach delay in the task that will
 * be scheduled to run in the executor for timedThreadPoolExecutor
 */
public class DelayedTask implements Callable<Object> {
    // the actual task that needs to be run.
    public Runnable task;

    /**
     * Public constructor for create the task.
     * @param task The task to be run.
     */
    public DelayedTask(Runnable task) {
        // The task runs only after a local IP address shows up, so a caller can submit it as soon
        // as the network changes and let call() wait.
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        // Poll once a second until a local IP address is available.
        while(CompareUtils.isNullOrEmpty(IpAddressUtil.getLocalIpAddress())) {
            Thread.sleep(1000);
        }
        // Run the wrapped task.
        task.run();

        // Callable must return a value; the result is always null, and only cancellation or
        // completion matters.
        return null;
    }
}
