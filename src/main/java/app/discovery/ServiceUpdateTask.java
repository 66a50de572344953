/*
 * Runnable that makes a RegistrarService announce its discovery records, with the forceRefresh
 * flag fixed when the task is built.
 */
package app.discovery;

public class ServiceUpdateTask implements Runnable {
    public final RegistrarService service;
    public final boolean forceRefresh;
    public ServiceUpdateTask(RegistrarService service, boolean forceRefresh) {
        this.service = service;
        this.forceRefresh = forceRefresh;
    }
    @Override
    public void run() {
        service.announceDiscoveryRecords(forceRefresh);
    }
}
