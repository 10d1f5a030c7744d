package com.quanorix.emsw.antitheft.commands;

import android.content.Context;

import java.io.Serializable;

/**
 * Identita zlozena z identifikatora sim karty a identifikatora zariadenia.
 * 
 *
 */
public class DeviceIdentity extends IdentityBase implements Serializable{
	/** Konstruktor, ktory ulozi oba identifikatory.
	 * @param simcardId atribut sim karty
	 * @param deviceId atribut device id
	 */
	protected DeviceIdentity(String simcardId,String deviceId) {
		this.subscriberId = simcardId;
		this.deviceId = deviceId;
		
	}

	public int compareDeviceId(IdentityBase iBase, Context context){		
		// Only deviceId is compared, and the result is never positive, so this reports equality,
		// not order. It throws if this deviceId is null.
		return (deviceId.equals(iBase.deviceId))?0:-1;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSubscriberId() {
		
		return super.getSubscriberId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDeviceId() {
		return super.getDeviceId();
	}	
	
	/**
	 * Nova instancia, napoulbena tymi istymi hodnotami. 
	 * @return
	 */
	public IdentityBase copy() {		
		
		
		return new DeviceIdentity(getSubscriberId(), getDeviceId());
	}

	public static IdentityBase parse(String identity) {
		
		DeviceIdentity connect = null;
		if (identity != null) {
			// Reads writeTo's "subscriber_device" format. Any other part count returns null, for
			// example an id containing "_", or "abc_", whose empty tail split drops.
			String[] values = identity.split("_");
			if (values != null && values.length == 2) {
				 connect= new DeviceIdentity(unknownToDefault(values[0]), unknownToDefault(values[1]));
			}
		}
		return connect;
	}

	private static String unknownToDefault(String deviceID) {		
		// writeTo stores "?" for a missing id, so an empty id comes back as the placeholder, not
		// "".
		return "?".equals(deviceID) ? "000000000000000" : deviceID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(Object ib1, Context context) {
		return compareDeviceId((IdentityBase)ib1, context);		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object shallowCopy() {
		return copy();
	} 
	
	
}
