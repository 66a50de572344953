/*
 * Declares device and service operations. Every one of them throws TException, the checked
 * exception of Apache Thrift, so callers must handle a failed transport or protocol exchange on
 * any call, including calls that only read. Nothing here fixes an order of calls. The listener
 * methods take DeviceCallback values, and the two filtered lookups take a DescriptionFilter.
 */
package app.discovery.rpc;

import java.util.List;
import org.apache.thrift.TException;

public interface DeviceManager

{    
    
    /**
     * One of two removal methods that take a DeviceCallback, alongside unregisterListener;
     * addUserListener takes the same type.
     */
    public abstract void removeUserListener(DeviceCallback deviceManagerCallback)
    throws TException;
    
    public abstract List<ServiceDescription> getDevices()
    throws TException;
    
    public abstract ConnectionInfo getServiceInfo(String sid)
    throws TException;

    public abstract ConnectionInfo getDeviceConfig(String Name)
    throws TException;

    public abstract ServiceDescription addDeviceService(ServiceDescription description, List<String> tags)
    throws TException;

    public abstract void updateDeviceService(ServiceDescription description, List<String> tags)
    throws TException;

    public abstract String getDeviceNameBySid(String sid)
    throws TException;

    public abstract List<DeviceRecord> getAllDeviceServices()
    throws TException;

    public abstract void removeDevice(String deviceName)
    throws TException;

    public abstract void configureDevice(boolean checkNewColumns, int maxDevices, List<String> subDevices)
    throws TException;

    public abstract void deleteDeviceService(ServiceDescription description)
    throws TException;

    /**
     * numRows is a short while size and numColumns are ints, so a caller holding an int row count
     * must cast it, and values above 32767 do not fit.
     */
    public abstract DeviceCallback createDataExporter(String transport, String rootUrl, int size, short numRows, int numColumns)
    throws TException;

    public abstract List<ServiceDescription> getServicesOfDevice(Device device)
    throws TException;

    public abstract void deleteDevices(List<String> sids)
    throws TException;

    public abstract List<String> getDeviceIds()
    throws TException;

    public abstract void refresh()
    throws TException;

    /**
     * Takes the same DescriptionFilter as getDevicesByFilter, but returns ServiceDescription
     * entries instead of Device entries.
     */
    public abstract List<ServiceDescription> getServicesByFilter(DescriptionFilter deviceManagerFilter)
    throws TException;

    public abstract void updateDevices(List<Device> devices)
    throws TException;

    public abstract void removeService(ServiceDescription description)
    throws TException;

    public abstract Device getDevice(String name)
    throws TException;

    public abstract void addUserListener(DeviceCallback deviceManagerCallback)
    throws TException;

    public abstract List<Device> getDevicesByFilter(DescriptionFilter deviceManagerFilter)
    throws TException;

    public abstract List<DeviceRecord> getDeviceServiceList()
    throws TException;

    public abstract void setServiceEnabled(ServiceDescription description, List<String> ids, boolean isEnabled)
    throws TException;

    public abstract void setServiceTags(ServiceDescription description, List<String> tags)
    throws TException;

    public abstract void unregisterListener(DeviceCallback deviceManagerCallback)
    throws TException;


    
}
