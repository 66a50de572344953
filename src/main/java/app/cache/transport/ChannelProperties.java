/*
 * Keeps channel properties in a map keyed by PropertyKey and orders instances by priority, so a
 * lower number sorts first in ascending order.
 */
package app.cache.transport;

import java.util.HashMap;
import java.util.Map;

public class ChannelProperties implements Comparable<ChannelProperties> {

	public static final int PRIORITY_HIGH = 1, PRIORITY_DEF = 10;
	public Map<PropertyKey, Object> properties = new HashMap<PropertyKey, Object>();

	public enum PropertyKey {
		PRIORITY("priority"), DATA_CHANNEL("dataChannel"), DATA_CHANNEL_RELIABILITY(
				"dataChannelReliability");
		public final String tag;

		private PropertyKey(String tag) {
			this.tag = tag;
		}

		public String toString() {
			return tag;
		}
	};

	public int compareTo(ChannelProperties arg0) {
		return this.getPriority() - arg0.getPriority();
	}

	/**
	 * Falls back to PRIORITY_DEF when the key is absent or holds a non-Integer value, so an unset
	 * instance compared with a high-priority one gives 10 - 1 = 9 and sorts after it.
	 */
	public int getPriority() {
		int priority;
		if (properties
				.containsKey(ChannelProperties.PropertyKey.PRIORITY)
				&& (properties.get(PropertyKey.PRIORITY) instanceof Integer)) {
			priority = (Integer) properties.get(PropertyKey.PRIORITY);
		} else
			priority = PRIORITY_DEF;

		return priority;
	}

	public void setPriority(int priority) {
		properties.put(ChannelProperties.PropertyKey.PRIORITY, new Integer(
				priority));
	}

}
