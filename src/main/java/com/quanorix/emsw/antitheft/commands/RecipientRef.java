/*
 * Holds a saved recipient's contact id, name and phones so that RecipientStore2.toRecipient can
 * build a Recipient.
 */
package com.quanorix.emsw.antitheft.commands;

public class RecipientRef extends RecipientData {
	String contactId;
	String name;
	String[] phones;

	public String getContactId() {
		return contactId;
	}

	public String getName() {
		return name;
	}

	public String[] getPhones() {
		return phones;
	}
}
