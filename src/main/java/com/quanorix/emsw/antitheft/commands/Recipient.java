/*
 * Pairs a contact with a list of entries that decide which phone numbers a message goes to. The
 * integer key of the first entry picks the mode. A key of 80 means every phone of the contact. A
 * key of -120 means the entry's own string is the only target. Any other key makes every entry an
 * index into the contact's phones. RecipientStore2 builds these objects from saved data, and
 * SmsCommandHandler reads their numbers to authorize senders and send replies.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.Context;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.ItemComparator;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.ShallowCopyable;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;
import java.util.List;

public class Recipient implements ShallowCopyable, ItemComparator {
    private final Contact contact;
    /**
     * Each element is an ObjectPair whose first is an Integer, and only the first element's key is
     * checked to choose the mode.
     */
    private final List entries;

    public Recipient(Contact contact1) {
        contact = contact1;
        entries = new ArrayList();
        // A lone key-80 entry makes getPhoneNumbers return all of the contact's phones.
        entries.add(new ObjectPair(Integer.valueOf(80), ""));
    }

    public Recipient(Contact contact1, String accName) {
        contact = contact1;
        entries = new ArrayList();
        // The key -120 entry carries accName, which getPhoneNumbers returns as the single number.
        entries.add(new ObjectPair(Integer.valueOf(-120), accName));
    }

    public Recipient(Contact contact1, ArrayList arraylist) {
        contact = contact1;
        if (arraylist != null) {
            // The caller's list is kept by reference, so later changes the caller makes to it show
            // up here; null becomes an empty list.
            entries = arraylist;
        } else {
            entries = new ArrayList();
        }
    }

    /**
     * Builds new ObjectPair objects so the copied list shares no pairs with the original, although
     * it still shares the first and second values.
     */
    private ArrayList copyEntries(List list) {
        ArrayList arraylist = new ArrayList();
        for (Object entry : list) {
            arraylist.add(new ObjectPair(((ObjectPair)entry).first, ((ObjectPair)entry).second));
        }

        return arraylist;
    }

    /**
     * This is not an ordering: it returns 0 when any number on one side matches any number on the
     * other, and -1 otherwise.
     */
    public int compareWith(Recipient recipient, Context context) {
        return Tools.anyPhoneNumberMatch(getPhoneNumbers(context, true),
                                         recipient.getPhoneNumbers(context, true)) ? 0 : -1;
    }

    public Contact getContact() {
        return contact;
    }

    public String getDisplayName(Context context) {
        return contact.getDisplayName(context);
    }

    /**
     * Empty entries give an empty list. In mode 80, a false includeInvalid returns one localized
     * label instead of the numbers. For example, entries [(2,""),(0,"")] return
     * getPhone(context,2) followed by getPhone(context,0).
     */
    public List getPhoneNumbers(Context context, boolean includeInvalid) {
        ArrayList arraylist = new ArrayList();
        if (entries.size() != 0) {
            if (((Integer)((ObjectPair)entries.get(0)).first).intValue() == 80) {
                if (includeInvalid) {
                    arraylist.addAll(contact.getPhones(context));
                } else {
                    arraylist.add(context.getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
                }
            } else if (((Integer)((ObjectPair)entries.get(0)).first).intValue() == -120){
                arraylist.add(((ObjectPair)entries.get(0)).second);
            }else {
                for (Object entry : entries) {
                    arraylist.add(contact.getPhone(context, ((Integer)((ObjectPair)entry).first).intValue()));
                }

            }
        }
        return arraylist;
    }

    public List getEntries() {
        return entries;
    }

    /**
     * The contact is shallow-copied and the entries get fresh pairs, so editing the copy's list
     * leaves the original unchanged.
     */
    public Recipient copy() {
        return new Recipient(contact.shallowCopy(), copyEntries(entries));
    }

    @Override
    public int compareTo(Object recipient, Context context) {
        return compareWith((Recipient)recipient, context);
    }

    @Override
    public Object shallowCopy() {
        return copy();
    }
}
