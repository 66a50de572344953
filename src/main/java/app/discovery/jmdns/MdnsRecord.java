/*
 * Holds one mDNS service instance name split into service id, uuid, hash and a sequence number,
 * plus resolution state used by the service listener. parse is the validating entry point,
 * accepting only names of the form serviceId:uuid:hash:sequence.
 */
package app.discovery.jmdns;

import app.transport.connect.WhisperLogger;
import base.util.CompareUtils;

public class MdnsRecord
{
	
	/**
	 * New records start COMPLETED; the listener switches records it creates during resolution to
	 * NEED_CONNECT.
	 */
	public static enum RecordState
	{
		COMPLETED,
		NEED_RESOLVE,
		NEED_CONNECT;

		private RecordState()
		{
		}
	}

	public String serviceName;
	public String serviceId;
	public String uuid;
	public String hash;
	public int sequence;
	/**
	 * Separate from state; the listener reads it under the record's monitor and skips resolving a
	 * service once it is true. Defaults to false.
	 */
	public boolean completed;
	public MdnsRecord.RecordState state;

	public MdnsRecord(String serviceId, String uuid, String hash, int sequence, String serviceName)
	{
		this.state = RecordState.COMPLETED;
		this.serviceId = serviceId;
		this.uuid = uuid;
		this.hash = hash;
		this.sequence = sequence;
		this.serviceName = serviceName;
	}

	public synchronized String getServiceName()
	{
		return this.serviceName;
	}

	public synchronized String getHash()
	{
		return this.hash;
	}

	public synchronized String getServiceId()
	{
		return this.serviceId;
	}

	public synchronized String getUuid()
	{
		return this.uuid;
	}

	/**
	 * Example: "a:b:c:42" yields serviceId a, uuid b, hash c, sequence 42, with the whole string
	 * kept as serviceName. Null or empty throws; any other part count returns null. Because split
	 * drops trailing empty strings, "a:b:c:" has three parts and returns null.
	 */
	public static MdnsRecord parse(String name)
	{
		if (CompareUtils.isEmpty(name))
			throw new IllegalArgumentException("Invalid avahi service name=" + name);
		String[] parts = name.split(":");
		if ((parts == null) || (parts.length != 4))
			return null;
		String versionStr = parts[3];
		// Stays -1 when the last part is not an integer, which the range check below then rejects;
		// accepted sequences are 0 to 999999.
		int sequence = -1;
		try
		{
			sequence = Integer.parseInt(versionStr);
		}
		catch (NumberFormatException e)
		{
			WhisperLogger.error("AndroidMdnsRecord", "Fail to parse version str=" + versionStr, null);
		}
		String serviceId = parts[0];
		String uuid = parts[1];
		String hash = parts[2];
		if ((CompareUtils.isEmpty(serviceId)) || (CompareUtils.isEmpty(uuid))
				|| (CompareUtils.isEmpty(hash)) || (sequence >= 1000000) || (sequence < 0))
		{
			return null;
		}
		return new MdnsRecord(serviceId, uuid, hash, sequence, name);
	}

	public synchronized String toString()
	{
		return "avahi service name=" + this.serviceName + " sid="
				+ this.serviceId + " uuid=" + this.uuid + " hash="
				+ this.hash + " sequence=" + this.sequence + " completed="
				+ this.completed;
	}
}
