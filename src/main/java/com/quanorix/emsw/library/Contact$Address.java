package com.quanorix.emsw.library;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.List;

/**
 * A postal address of six nullable strings. PROPERTY_COUNT is the score compareTo needs before it
 * reports a match.
 */
public class Contact$Address implements Parcelable, ShallowCopyable, ItemComparator {
    private static final int PROPERTY_COUNT = 6;
    public static final Creator CREATOR = new AddressCreator();
    private String myCity;
    private String myCountry;
    private String myPobox;
    private String myPostCode;
    private String myRegion;
    private String myStreet;

    public Contact$Address() {
        myPobox = null;
        myStreet = null;
        myCity = null;
        myRegion = null;
        myPostCode = null;
        myCountry = null;
    }

    /**
     * Reads only the cursor's next row. When there is none, all fields stay null.
     */
    public Contact$Address(Cursor address) {
        if (address.moveToNext()) {
            myPobox = address.getString(address
                    .getColumnIndex(StructuredPostal.POBOX));
            myStreet = address.getString(address
                    .getColumnIndex(StructuredPostal.STREET));
            myCity = address.getString(address
                    .getColumnIndex(StructuredPostal.CITY));
            myRegion = address.getString(address
                    .getColumnIndex(StructuredPostal.REGION));
            myPostCode = address.getString(address
                    .getColumnIndex(StructuredPostal.POSTCODE));
            myCountry = address.getString(address
                    .getColumnIndex(StructuredPostal.COUNTRY));
        }
    }

    /**
     * The field order city, country, pobox, postcode, region, street must match writeToParcel.
     */
    private Contact$Address(Parcel in) {
        myCity = in.readString();
        myCountry = in.readString();
        myPobox = in.readString();
        myPostCode = in.readString();
        myRegion = in.readString();
        myStreet = in.readString();
    }

    private Contact$Address(String pobox, String street, String city, String region,
            String postCode, String country) {
        myCity = city;
        myCountry = country;
        myPobox = pobox;
        myPostCode = postCode;
        myRegion = region;
        myStreet = street;
    }

    /**
     * Creates one address per remaining row. A null cursor gives an empty list, never null.
     */
    public static List createFromCursor(Cursor cursor) {
        List addresses = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact$Address addr = new Contact$Address();
                addr.myPobox = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.POBOX));
                addr.myStreet = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.STREET));
                addr.myCity = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.CITY));
                addr.myRegion = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.REGION));
                addr.myPostCode = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.POSTCODE));
                addr.myCountry = cursor.getString(cursor
                        .getColumnIndex(StructuredPostal.COUNTRY));
                addresses.add(addr);
            }
        }
        return addresses;
    }

    /**
     * Scores the fields starting from 1 and returns 0 only when the score reaches PROPERTY_COUNT,
     * otherwise -1. When all six fields are non-null and equal, city sets the score to 1 and the
     * other five fields add 1 each, giving 6 and a result of 0. When city or street is null on
     * both sides, that field leaves the score unchanged.
     */
    public int compareTo(Contact$Address arg0, Context Contact) {
        int counter = 1;
        if (arg0 == null) {
            return -1;
        }
        if (myCity != null || arg0.myCity != null) {
            if (myCity == null || arg0.myCity == null) {
                counter = -1;
            } else if (myCity.equals(arg0.myCity)) {
                counter = 1;
            } else {
                counter = 0;
            }
        }
        if (myCountry == null && arg0.myCountry == null) {
            counter++;
        } else if (myCountry == null || arg0.myCountry == null) {
            counter--;
        } else if (myCountry.equals(arg0.myCountry)) {
            counter++;
        }
        if (myPobox == null || arg0.myPobox == null) {
            counter++;
        } else if (myPobox == null || arg0.myPobox == null) {
            counter--;
        } else if (myPobox.equals(arg0.myPobox)) {
            counter++;
        }
        if (myPostCode == null || arg0.myPostCode == null) {
            counter++;
        } else if (myPostCode == null || arg0.myPostCode == null) {
            counter--;
        } else if (myPostCode.equals(arg0.myPostCode)) {
            counter++;
        }
        if (myRegion == null && arg0.myRegion == null) {
            counter++;
        } else if (myRegion == null || arg0.myRegion == null) {
            counter--;
        } else if (myRegion.equals(arg0.myRegion)) {
            counter++;
        }
        if (myStreet != null || arg0.myStreet != null) {
            if (myStreet == null || arg0.myStreet == null) {
                counter--;
            } else if (myStreet.equals(arg0.myStreet)) {
                counter++;
            }
        }
        if (counter == PROPERTY_COUNT) {
            return 0;
        }
        return -1;
    }

    @Override
    public int compareTo(Object arg0, Context Contact) {
        return compareTo((Contact$Address) arg0, Contact);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCity() {
        return myCity;
    }

    public String getCountry() {
        return myCountry;
    }

    public String getPobox() {
        return myPobox;
    }

    public String getPostCode() {
        return myPostCode;
    }

    public String getRegion() {
        return myRegion;
    }

    public String getStreet() {
        return myStreet;
    }

    public void setCity(String city) {
        myCity = city;
    }

    public void setCountry(String country) {
        myCountry = country;
    }

    public void setPobox(String pobox) {
        myPobox = pobox;
    }

    public void setPostCode(String postCode) {
        myPostCode = postCode;
    }

    public void setRegion(String region) {
        myRegion = region;
    }

    public void setStreet(String street) {
        myStreet = street;
    }

    /**
     * The copy shares the same six string references.
     */
    @Override
    public Contact$Address shallowCopy() {
        return new Contact$Address(getPobox(), getStreet(), getCity(), getRegion(),
                getPostCode(), getCountry());
    }

    /**
     * Joins street, city, postcode, pobox, country and region with single spaces. A null field
     * appears as "null".
     */
    @Override
    public String toString() {
        return getStreet() + " " + myCity + " " + getPostCode() + " "
                + getPobox() + " " + getCountry() + " " + getRegion();
    }

    /**
     * Must stay in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(myCity);
        out.writeString(myCountry);
        out.writeString(myPobox);
        out.writeString(myPostCode);
        out.writeString(myRegion);
        out.writeString(myStreet);
    }
}
