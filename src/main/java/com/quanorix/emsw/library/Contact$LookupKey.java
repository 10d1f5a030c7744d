package com.quanorix.emsw.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Holds either a contact lookup URI or a SIM key string. isSIMLookup is true whenever the SIM
 * string is set, whatever the URI holds.
 */
public class Contact$LookupKey implements Parcelable, ShallowCopyable, ItemComparator {
    public static final Creator CREATOR = new LookupKeyCreator();
    String myLookupSIM;
    Uri myLookupUri;

    private Contact$LookupKey() {
        myLookupUri = null;
        myLookupSIM = null;
    }

    // Builds a SIM key of the form "id|number|name|emails|" from a SIM phonebook row.
    public Contact$LookupKey(Cursor simContact) {
        this();
        String number = simContact.getString(simContact
                .getColumnIndex("number"));
        String id = simContact.getString(simContact.getColumnIndex(Phone._ID));
        String name = simContact.getString(simContact
                .getColumnIndex("name"));
        String mail = simContact.getString(simContact
                .getColumnIndex("emails"));
        myLookupSIM = new String();
        myLookupSIM += id + "|";
        myLookupSIM += number + "|";
        // An empty or null name or email is left out, so any later part moves up one position in
        // the key.
        if (name != null && name.length() > 0) {
            myLookupSIM += name + "|";
        }
        if (mail != null && mail.length() > 0) {
            myLookupSIM += mail + "|";
        }
    }

    public Contact$LookupKey(Uri lookup) {
        this();
        myLookupUri = lookup;
    }

    /**
     * The parcel carries only the string form, so whether this is a SIM key or a URI is decided by
     * whether parseLookupKeySIM accepts the string.
     */
    public Contact$LookupKey(Parcel in) {
        this();
        String key = in.readString();
        if (parseLookupKeySIM(key) != null) {
            myLookupSIM = key;
        } else {
            myLookupUri = Uri.parse(key);
        }
    }

    public Contact$LookupKey(String lookup) {
        this();
        myLookupSIM = lookup;
    }

    private String[] parseLookupKeySIM(String s) {
        String[] split = s.split("|");
        if (split.length < 1 || split.length > 3) {
            return null;
        }
        return split;
    }

    /**
     * Returns 0 when the keys are equal, 1 when the other key is null and -1 otherwise. It is a
     * match test and does not define an ordering.
     */
    public int compareTo(Contact$LookupKey arg0, Context Contact) {
        if (equals(arg0)) {
            return 0;
        }
        if (arg0 == null) {
            return 1;
        }
        return -1;
    }

    @Override
    public int compareTo(Object arg0, Context Contact) {
        return compareTo((Contact$LookupKey) arg0, Contact);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two SIM keys compare by string and two URI keys by URI. A SIM key never equals a URI key.
     */
    @Override
    public boolean equals(Object what) {
        if (what == null) {
            return false;
        }
        if (isSIMLookup() && ((Contact$LookupKey) what).isSIMLookup()) {
            return myLookupSIM.equals(((Contact$LookupKey) what).myLookupSIM);
        }
        if (isSIMLookup() || ((Contact$LookupKey) what).isSIMLookup()) {
            return false;
        }
        return myLookupUri.equals(((Contact$LookupKey) what).myLookupUri);
    }

    public Uri getContactUri() {
        return this.myLookupUri;
    }

    public String getSimID() {
        return myLookupSIM;
    }

    public boolean isSIMLookup() {
        return myLookupSIM != null;
    }

    public String[] parseLookupKeySIM() {
        return parseLookupKeySIM(this);
    }

    public String[] parseLookupKeySIM(Contact$LookupKey contact) {
        if (contact.myLookupSIM == null) {
            return null;
        }
        return parseLookupKeySIM(contact.myLookupSIM);
    }

    @Override
    public Contact$LookupKey shallowCopy() {
        return new Contact$LookupKey(toString());
    }

    @Override
    public String toString() {
        if (myLookupUri != null) {
            return myLookupUri.toString();
        }
        return myLookupSIM;
    }

    /**
     * Writes a single string, and the URI takes precedence over the SIM string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (myLookupUri != null) {
            dest.writeString(myLookupUri.toString());
        } else {
            dest.writeString(myLookupSIM);
        }
    }
}
