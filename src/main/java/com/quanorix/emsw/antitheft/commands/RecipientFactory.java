/*
 * Builds a recipient for a single number, returning null if the name or phone is null or empty;
 * the phone becomes both the contact's only phone and a -120 entry.
 */
package com.quanorix.emsw.antitheft.commands;

import com.quanorix.emsw.library.Contact;

public abstract class RecipientFactory extends RecipientData {

    public static Recipient createRecipient(final String displayName, final String phone) {
        if (displayName == null) return null;
        if (displayName.length() < 1) return null;
        if (phone == null) return null;
        if (phone.length() < 1) return null;

        final Contact contact = Contact.createFrom(displayName, new String[]{phone}, null, null);

        return new Recipient(contact, phone);
    }

}
