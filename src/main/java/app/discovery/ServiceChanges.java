/*
 * Data holder for one registry update: the descriptions that were added and the sid keys that were
 * removed, both starting as empty sets.
 */
package app.discovery;

import app.common.util.CommonUtils;
import app.discovery.rpc.ServiceDescription;

import java.util.HashSet;
import java.util.Set;

/*
 * Data container for registry change update
 */
public class ServiceChanges {

	public Set<ServiceDescription> added;
	public Set<String> removed; //store service description identifiers/keys = "sid"
			
	public ServiceChanges(){
		added = new HashSet<ServiceDescription>();
		removed = new HashSet<String>();
	}

	@Override
	public String toString(){
		// Uses each set's own toString, so one removed sid "s1" gives text ending in "removed
		// sid(s)=[s1]".
		return CommonUtils.newBuilder("added=").append(this.added)
				.append(", removed sid(s)=").append(this.removed).toString();
	}
}
