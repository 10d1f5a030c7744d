package com.quanorix.emsw.antitheft.commands;

import com.quanorix.emsw.library.ItemComparator;
import com.quanorix.emsw.library.ShallowCopyable;

import java.io.FileOutputStream;

/**
 * Abstraktna trieda, ktora reprezentuje identitu zlozenu z identifikatora sim karty a zariadenia.
 * 
 *
 */
public abstract class IdentityBase implements ShallowCopyable, ItemComparator{


	/** atribut, ktory reprezentuje identifikator simkarty: pouzity pre zobrazenie a overovanie.	 */
	protected String subscriberId;
	/**
	 * Atribut, ktory reprezentuje identifikator zariadenia: pouzity pre zobrazenie a overovanie.
	 */
	protected String deviceId;
	


	/**
	 * Metoda pre ziskanie IMSI hodnoty
	 * 
	 * @return IMSI akt. SIM karty, prazdny retazec ak nie je nastavene
	 */
	protected String getSubscriberId() {
		// Null is replaced with "" in the field itself, so later direct field reads see "" too.
		if (subscriberId == null) {
			subscriberId = "";
		}
		return this.subscriberId;
	}

	/**
	 * Zapisa sa do suboru. Format identifikatora simo_deviceID
	 * 
	 * @param out stream pre zapis 
	 * @return result ak je true zalohovanie  bolo uspesne inak nebolo uspesne
	 */
	public boolean writeTo(FileOutputStream out) {
		boolean result = false;

		String message = "";
		// A null or empty id is written as "?", which parse reads back as the placeholder.
		if (subscriberId != null && subscriberId.equals("") == false)
			message += subscriberId;
		else
			message += "?";

		message += "_";

		if (deviceId != null && deviceId.equals("") == false)
			message += deviceId;
		else
			message += "?";

		message += "\n";

		try {
			// getBytes uses the platform default charset. A write error is swallowed and returned
			// as false, and the stream is left open for the caller.
			out.write(message.getBytes());
			result = true;

		} catch (Exception ex) {
			result = false;
		}

		return result;

	}

	/**
	 * Vrati identifikator zariadenia.
	 * @return stringova hodnota <code>deviceId</code> 
	 */
	protected String getDeviceId() {		
		return deviceId;
	}
	
}
