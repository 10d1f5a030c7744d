/*
 * Models one antispam rule: a contact, a recipient selection and four allow flags (incoming call,
 * outgoing call, SMS, MMS) held in an AntispamRulesListData. The first selection pair decides
 * which numbers getPhoneNumbers yields. compareRecipients counts two rules as matching when any of
 * their resolved numbers match.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.ItemComparator;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.ShallowCopyable;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntispamRule
	implements ShallowCopyable, ItemComparator {
	
	AntispamRulesListBase data;
	// First entry 80: all phone numbers of the contact; -120: a single typed-in number
	List<ObjectPair<Integer, String>> selections;
	
	/**
	 * Leaves selections null, so it must be set before getPhoneNumbers, compareRecipients or
	 * duplicate is called.
	 */
	public AntispamRule() {
		data = new AntispamRulesListData();
	}
	
	/**
	 * Copies the four flags and a shallow copy of the base's contact, and selects all of the
	 * contact's numbers.
	 */
	public AntispamRule(AntispamRulesListBase ntispamRulesListbase) {
		data = new AntispamRulesListData();
		data.myContact = ntispamRulesListbase.myContact.shallowCopy();
		data.bAllowInCall = ntispamRulesListbase.bAllowInCall;
		data.bAllowMms = ntispamRulesListbase.bAllowMms;
		data.bAllowOutCall = ntispamRulesListbase.bAllowOutCall;
		data.bAllowSms = ntispamRulesListbase.bAllowSms;
		
		selections = new ArrayList();
		selections.add(new ObjectPair(Integer.valueOf(80), ""));
	}
	
	/**
	 * Uses the given contact object itself rather than a copy.
	 */
	public AntispamRule(Contact myContact, AntispamRulesListBase b) {
		data = new AntispamRulesListData();
		data.myContact = myContact;
		setAllowInCall(b.bAllowInCall);
		setAllowOutCall(b.bAllowOutCall);
		setAllowMms(b.bAllowMms);
		setAllowSms(b.bAllowSms);
		
		selections = new ArrayList();
		selections.add(new ObjectPair(Integer.valueOf(80), ""));
	}
	
	public AntispamRule(Contact c, String s, AntispamRulesListBase b) {
		data = new AntispamRulesListData();
		data.myContact = c;
		setAllowInCall(b.bAllowInCall);
		setAllowOutCall(b.bAllowOutCall);
		setAllowMms(b.bAllowMms);
		setAllowSms(b.bAllowSms);
		
		selections = new ArrayList();
		selections.add(new ObjectPair(Integer.valueOf(-120), s));
	}
	
	/**
	 * The given list becomes this rule's selections without being copied, so later changes the
	 * caller makes show up here.
	 */
	public AntispamRule(Contact c, ArrayList objList, AntispamRulesListBase b) {
		data = new AntispamRulesListData();
		data.myContact = c;
		selections = objList;
		setAllowInCall(b.bAllowInCall);
		setAllowOutCall(b.bAllowOutCall);
		setAllowMms(b.bAllowMms);
		setAllowSms(b.bAllowSms);
	}
	
	/**
	 * Returns 0 when any resolved number of one rule matches one of the other's, else -1. It never
	 * returns a positive value, so it works as a match test rather than an ordering.
	 */
	public int compareRecipients(AntispamRule r, Context context) {
		if(Tools.anyPhoneNumberMatch(getPhoneNumbers(context, true), r.getPhoneNumbers(context, true))) { 
			return 0;
		}
		return -1;		
	}
	
	public Contact getContact() {
		return data.myContact;
	}
	
	public CharSequence getDisplayName(Context context) {
		return data.myContact.getDisplayName(context);
	}
	
	/**
	 * When numbers is false, mode 80 yields one localized label instead of the numbers; an empty
	 * selection list yields an empty list.
	 */
	public List getPhoneNumbers(Context context, boolean numbers) {
		List phones = new ArrayList();
		if (selections.size() != 0)
			if (((Integer)((ObjectPair)selections.get(0)).first).intValue() == 80) {
				if (numbers) {
					phones.addAll(data.myContact.getPhones(context));
				} else {
					phones.add(context.getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
				}
			} else if (((Integer)((ObjectPair)selections.get(0)).first).intValue() == -120) {
				phones.add(((ObjectPair)selections.get(0)).second);
			} else {
				for (Iterator i = selections.iterator(); i.hasNext(); ) {
					ObjectPair sel = (ObjectPair) i.next();
					phones.add(data.myContact.getPhone(context, ((Integer)sel.first).intValue()));
				}
			}
		return phones;
	}
	
	public void setAllowInCall(boolean b) {
		data.bAllowInCall = b;
	}
	
	public List<ObjectPair<Integer, String>> getSelections() {
		return selections;
	}
	
	public void setAllowOutCall(boolean b) {
		data.bAllowOutCall = b;
	}
	
	public AntispamRule duplicate() {
		// Passing data as the base copies the four flags; the contact is shallow-copied and the
		// selections pass through Tools.copyItemList.
		return new AntispamRule(data.myContact.shallowCopy(), Tools.copyItemList(selections), data);
	}
	
	public void setAllowSms(boolean b) {
		data.bAllowSms = b;
	}
	
	@Override
	public int compareTo(Object other, Context context2) {
		return compareRecipients((AntispamRule)other, context2);
	}
	
	public void setAllowMms(boolean b) {
		data.bAllowMms = b;
	}
	
	public boolean isAllowInCall() {
		return data.bAllowInCall;
	}
	
	public boolean isAllowOutCall() {
		return data.bAllowOutCall;
	}
	
	public boolean isAllowSms() {		
		return data.bAllowSms;
	}
	
	public boolean isAllowMms() {
		return data.bAllowMms;
	}
	
	@Override
	public Object shallowCopy() {
		return duplicate();
	}
}
