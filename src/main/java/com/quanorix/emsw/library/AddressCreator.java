package com.quanorix.emsw.library;

import android.os.Parcel;
import android.os.Parcelable;

final class AddressCreator implements Parcelable.Creator<Contact.Address> {
    @Override
    public Contact.Address createFromParcel(final Parcel parcel) {
        return new Contact.Address(parcel);
    }

    @Override
    public Contact.Address[] newArray(final int size) {
        return new Contact.Address[size];
    }
}
