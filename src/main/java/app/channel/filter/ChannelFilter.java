/*
 * Wraps a map of discovery attributes as a search filter, keeping a raw copy and a second copy
 * whose Channels entry has LOCAL_NETWORK rewritten to inet. The constructor does that rewrite and
 * parses the two boolean flags. getActiveTransports splits the rewritten Channels value through
 * splitChannels and strips the remote transports, and hasProximity builds on it. Equality, hashing
 * and toString all read the rewritten copy.
 */
package app.channel.filter;

import app.transport.connect.WhisperLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A filter for narrowing down searches for WhisperPlay devices based on TComm
 * specific criteria like the connectivity channel associated with the device.
 */
public class ChannelFilter {

  public static final List<String> REMOTE_TRANSPORTS =
      Arrays.asList(new String[] {"inet",
          "cloud"});

  public final Map<String, String> attributes;
  public final Map<String, String> channelAttributes;
  public final Boolean sameAccount;
  public final Boolean sameHousehold;

  public ChannelFilter(Map<String, String> attributes) {

    this.attributes = new HashMap<String, String>(attributes);
    // Separate copy of the caller's map, so the rewrite below changes neither the caller's map nor
    // attributes.
    this.channelAttributes = new HashMap<String, String>(attributes);

    if (this.channelAttributes.containsKey("Channels")) {

      // A LOCAL_NETWORK transport is replaced by 'inet'
      String channels =
          this.channelAttributes.get("Channels");
      // Only a whole comma-separated item matches, and only the first one:
      // "ble,LOCAL_NETWORK,wifi" becomes "ble,inet,wifi", while "LOCAL_NETWORK_X" stays as is.
      this.channelAttributes.put("Channels", channels != null ? channels
          .replaceFirst("(^|,)LOCAL_NETWORK(,|$)", "$1inet$2") : channels);
    }

    // Boolean.valueOf gives true only for "true" in any letter case; a missing key or any other
    // text gives false, so neither flag is ever null.
    sameAccount =
        Boolean.valueOf(attributes.get("SameAccount"));
    sameHousehold =
        Boolean.valueOf(attributes
            .get("SameHousehold"));
  }

  /**
   * Gets the list of active connectivity channels associated with a filter.
   * 
   * @return A list of channel names.
   */
  public final List<String> getActiveTransports() {

    List<String> channelsFromChannels =
        splitChannels(this.channelAttributes
            .get("Channels"));

    WhisperLogger.debug("FilterMatcher", String.format(
        "getActiveTransportsFromChannels gets channels: %s",
        channelsFromChannels), null);

    // remove remote transports
    if (channelsFromChannels != null && !channelsFromChannels.isEmpty()) {
      // Example: Channels "ble,LOCAL_NETWORK,cloud" was stored as "ble,inet,cloud", so the result
      // here is [ble].
      channelsFromChannels.removeAll(REMOTE_TRANSPORTS);
    }

    return channelsFromChannels;
  }

  /**
   * True when the Proximity key exists, even if it maps to null, or when at least one non-remote
   * transport is listed.
   */
  public boolean hasProximity() {

    if (channelAttributes.containsKey("Proximity")) {
      return true;
    }

    List<String> theTransports = this.getActiveTransports();
    return theTransports != null && !theTransports.isEmpty();
  }

  public final List<String> splitChannels(String delimitedChannels) {

    List<String> activeChannels = Collections.emptyList();

    if (!b.t.a_2.D(delimitedChannels)) {
      // String.split drops trailing empty items but keeps inner ones, so "a,,b," yields [a, , b];
      // items are not trimmed.
      String[] splitChannels = delimitedChannels.split(",");
      activeChannels =
          new ArrayList<String>(Arrays.asList(splitChannels));
    }

    return activeChannels;
  }

  public String getServiceIdentifier() {
    return this.channelAttributes
        .get("ServiceIdentifier");
  }

  public boolean isSameAccount() {
    return this.sameAccount;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ChannelFilter)) {
      return false;
    }

    ChannelFilter that = (ChannelFilter) o;

    // Only the rewritten map is compared, so filters built from Channels "LOCAL_NETWORK" and
    // "inet" with otherwise equal attributes are equal.
    return this.channelAttributes.equals(that.channelAttributes);
  }

  @Override
  public int hashCode() {
    return this.channelAttributes.hashCode();
  }

  @Override
  public String toString() {
    return new StringBuilder().append("Filter[")
        .append("sid=").append(getServiceIdentifier()).append(" ")
        .append("account=").append(this.sameAccount).append(" ")
        .append("household=").append(this.sameHousehold).append(" ")
        .append("channels=")
        .append(channelAttributes.get("Channels"))
        .append("]").toString();
  }
}
