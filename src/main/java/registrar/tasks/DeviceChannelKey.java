/*
 * Key pairing a device uuid with a channel name, used as a map key and set element by the verifier
 * classes; equality and hashing both use both fields.
 */
package registrar.tasks;

import b.t.a_2;

public class DeviceChannelKey {

	public String uuid;
	public String channel;
	
	public DeviceChannelKey(String uuid, String channel){
		// Either check failing throws IllegalArgumentException before any field is set.
		if( a_2.D(uuid) ){ throw new IllegalArgumentException("Input uuid is null"); }
		if( a_2.D(channel) ){ throw new IllegalArgumentException("Input channel is null"); }
		this.uuid = uuid;
		this.channel = channel;
	}
	
	@Override
	public boolean equals(Object other){
		boolean equals = false;
		if( other instanceof DeviceChannelKey ){
			DeviceChannelKey o = (DeviceChannelKey)other;
			if( this.uuid.equals(o.uuid) && this.channel.equals(o.channel) ){ equals = true; }
		}
		return equals;
	}
	
	@Override
	public int hashCode(){
		// Example: a uuid hash of 2 and a channel hash of 5 give 97*2+5 = 199; equal keys always
		// give equal hashes.
		return 97 * this.uuid.hashCode() + this.channel.hashCode();
	}
}
