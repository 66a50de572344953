/*
 * Indexes MdnsRecord objects by full service name, with lookup by name or by service id and uuid.
 * Every method synchronizes on the cache, and callers that write records directly lock the same
 * object.
 */
package app.discovery.jmdns;

import base.util.CompareUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MdnsRecordCache
{
	public Map<String, MdnsRecord> records= new HashMap();

	public synchronized MdnsRecord getRecord(String serviceName)
	{
		return (MdnsRecord) this.records.get(serviceName);
	}

	/**
	 * Linear scan returning the first record matching both values; an empty or null argument
	 * returns null without scanning.
	 */
	public synchronized MdnsRecord findRecord(String serviceId, String uuid)
	{
		if ((CompareUtils.isEmpty(uuid)) || (CompareUtils.isEmpty(serviceId)))
			return null;
		Iterator iterator = this.records.values().iterator();
		while (iterator.hasNext())
		{
			MdnsRecord record = (MdnsRecord) iterator.next();
			if ((uuid.equals(record.getUuid()))
					&& (serviceId.equals(record.getServiceId())))
				return record;
		}
		return null;
	}

	public synchronized void replaceRecord(MdnsRecord oldRecord, MdnsRecord newRecord)
	{
		// Removal comes before insertion so that when both records share a service name the new
		// one survives.
		this.records.remove(oldRecord.getServiceName());
		this.records.put(newRecord.getServiceName(), newRecord);
	}
}
