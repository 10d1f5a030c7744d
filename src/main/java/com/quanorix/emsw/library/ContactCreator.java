/*
 * Parcelable.Creator for Contact. createFromParcel delegates to the Contact(Parcel) constructor,
 * and newArray allocates an empty array of the requested size.
 */
package com.quanorix.emsw.library;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactCreator implements Parcelable.Creator<Contact> {
    @Override
    public Contact createFromParcel(final Parcel parcel) {
        return new Contact(parcel);
    }

    @Override
    public Contact[] newArray(final int size) {
        return new Contact[size];
    }
}
