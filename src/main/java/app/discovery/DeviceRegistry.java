/*
 * Holds two lookup maps between sid strings and service descriptions, shared through one lazily
 * created instance.
 */
package app.discovery;

import app.discovery.rpc.ServiceDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceRegistry {
	/**
	 * The constructor leaves both maps empty, and this class never writes to them itself.
	 */
	public Map<String, ServiceDescription> devicesBySid;
	public Map<ServiceDescription, List<String>> sidsByDevice;
	public static DeviceRegistry theInstance;

	public DeviceRegistry(){
		devicesBySid=new HashMap<String, ServiceDescription>();
		sidsByDevice=new HashMap<ServiceDescription, List<String>>();
	}


	/**
	 * Creates the instance on the first call and returns that same object on every later call,
	 * unless theInstance is reassigned.
	 */
	public static DeviceRegistry getInstance()
	{
		if( theInstance == null ) {
			theInstance = new DeviceRegistry();
		}

		return theInstance;
	}
}
