package com.quanorix.emsw.antispam;

import android.os.Parcelable;

import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.ItemComparator;

/**
 * Abstract base class for AntispamRulesListData
 * consisting of the definitions of the available object fields
 */
public abstract class AntispamRulesListBase implements Parcelable, ItemComparator{
	/** A Contact object to which applies the corresponding restriction */
	public Contact myContact = null;
	/** A text message restriction flag */
	public boolean bAllowSms = false;	
	/** A MMS restriction flag */
	public boolean bAllowMms = false;
	/** An incoming call restriction flag */
	public boolean bAllowInCall = false;
	/** An outgoing call restriction flag */
	public boolean bAllowOutCall = false;
}
