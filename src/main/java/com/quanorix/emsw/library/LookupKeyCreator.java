/*
 * Parcelable.Creator for Contact.LookupKey. createFromParcel rebuilds a key through its Parcel
 * constructor, and newArray allocates a typed array of the requested size.
 */
package com.quanorix.emsw.library;

import android.os.Parcel;
import android.os.Parcelable;

final class LookupKeyCreator implements Parcelable.Creator<Contact.LookupKey> {
    @Override
    public Contact.LookupKey createFromParcel(final Parcel parcel) {
        return new Contact.LookupKey(parcel);
    }

    @Override
    public Contact.LookupKey[] newArray(final int size) {
        return new Contact.LookupKey[size];
    }
}
