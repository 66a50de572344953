/*
 * A DeviceService that is prepared with a DeviceManager and a list of strings, and may fail with
 * g_2.
 */
package app.device;

import app.discovery.rpc.DeviceManager;
import j.a.a.g_2;

import java.util.List;

public interface ManagedDevice extends DeviceService {

    void prepare(DeviceManager deviceManager, List<String> list) throws g_2;
}
