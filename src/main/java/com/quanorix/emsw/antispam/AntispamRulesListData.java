/*
 * Concrete antispam rule: a contact plus four allow flags, created directly or read back from a
 * Parcel, and ordered by comparing contacts.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanorix.emsw.library.Contact;

public class AntispamRulesListData extends AntispamRulesListBase{

	protected AntispamRulesListData(){
		super();		
		myContact = null;
		bAllowSms = false;
		bAllowMms = false;		
		bAllowInCall = false;
		bAllowOutCall = false;
	}
	/**
	 * Sets only the four flags; myContact keeps the base class default of null.
	 */
	protected AntispamRulesListData(String name, boolean allowSMS, boolean allowMMS, boolean allowInCall, boolean allowOutCall){
		super();		
		
		bAllowSms = allowSMS;
		bAllowMms = allowMMS;		
		bAllowInCall = allowInCall;
		bAllowOutCall = allowOutCall;
	}
	
	protected AntispamRulesListData(Contact contact, boolean allowSMS, boolean allowMMS, boolean allowInCall, boolean allowOutCall, Uri imageUri){
		super();		
		
		myContact = contact;
		bAllowSms = allowSMS;
		bAllowMms = allowMMS;		
		bAllowInCall = allowInCall;
		bAllowOutCall = allowOutCall;
	}

		
	/**
	 * Reads the four flags, each stored as "true" or "false" text, then the contact, in exactly
	 * the order writeToParcel writes them. Changing one order without the other would swap flags.
	 */
	AntispamRulesListData(Parcel source)
	{
		bAllowInCall = Boolean.parseBoolean(source.readString());
		bAllowMms = Boolean.parseBoolean(source.readString());
		bAllowOutCall = Boolean.parseBoolean(source.readString());
		bAllowSms = Boolean.parseBoolean(source.readString());
		myContact = (Contact) source.readParcelable(Contact.class.getClassLoader());
	}
		
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(String.valueOf(bAllowInCall));
		dest.writeString(String.valueOf(bAllowMms));
		dest.writeString(String.valueOf(bAllowOutCall));
		dest.writeString(String.valueOf(bAllowSms));
		dest.writeParcelable(myContact, 0);
	}
	
	  /**
	   * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	   */
	  public static final Parcelable.Creator CREATOR = new AntispamRulesListDataCreator();	

	@Override
	public int compareTo(Object another, Context context) {
		return compareTo((AntispamRulesListBase)another, context);
	}
	
	/**
	 * Ordering is decided entirely by the two contacts' compareTo with the given context.
	 */
	public int compareTo(AntispamRulesListBase another, Context context) {
		  return myContact.compareTo(another.myContact, context);
	}
}
