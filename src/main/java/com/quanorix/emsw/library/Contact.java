/*
 * Represents one contact in one of three forms, chosen by myLookup: a contacts-provider lookup
 * URI, a SIM phonebook key string, or no key, in which case the stored name, phones, emails and
 * addresses are used as they are. For a keyed contact each getter queries the provider again on
 * every call; writeToParcel stores the resolved values, and Contact(Parcel) reads them back in the
 * same order as a fallback snapshot. Several getters record their Context in myContext, and
 * equals, equalsByPhone and writeToParcel depend on that stored context. The nested Address and
 * LookupKey types follow the same Parcelable, copy and compare pattern.
 */
package com.quanorix.emsw.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class Contact implements Parcelable, ShallowCopyable, ItemComparator {

	/**
	 * Null for contacts built from plain values; otherwise the getters use it to decide between a
	 * provider query and a SIM phonebook search.
	 */
	private LookupKey myLookup;
	private String myDisplayName;
	private List myPhones;
	private List myEmails;
	private List myAddresses;
	/**
	 * Stored by the factories and by several getters, and later reused by equals, equalsByPhone
	 * and writeToParcel, which take no Context of their own.
	 */
	private Context myContext;

	public static final Parcelable.Creator CREATOR = new ContactCreator();

	/**
	 * Every field starts null, and the factories fill in only what their source provides.
	 */
	private Contact() {
		this.myLookup = null;
		this.myDisplayName = null;
		this.myPhones = null;
		this.myEmails = null;
		this.myAddresses = null;
	}

	/**
	 * Reads fields in the order writeToParcel writes them: lookup key, name, phones, emails,
	 * addresses. A failure while reading emails or addresses is logged and leaves that list null,
	 * and reading continues.
	 */
	Contact(Parcel in) {
		int i;

		this.myLookup = in.readParcelable(LookupKey.class.getClassLoader());
		this.myDisplayName = in.readString();
		String phones[] = in.readStringArray();
		if (phones != null) {
			this.myPhones = new ArrayList();
			for (i = 0; i < phones.length; i++) {
				this.myPhones.add(phones[i]);
			}
		}
		try {
			String emails[] = in.readStringArray();
			if (emails != null) {
				this.myEmails = new ArrayList();
				for (i = 0; i < emails.length; i++) {
					this.myEmails.add(emails[i]);
				}
			}
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(
					256,
					LogConstants.levelErrorFlag,
					LogConstants.flagDefault,
					"Contact.Contact().catch+="
							+ ((Exception) e).getMessage());
			LogHelper.getInstance().logEvent(
					256,
					LogConstants.levelErrorFlag,
					LogConstants.flagDefault,
					"Contact.Contact().printStackTrace+="
							+ LogHelper.FormatStackTrace(e.getStackTrace()));
			this.myEmails = null;
		}
		try {
			Parcelable addrs[] = in
					.readParcelableArray(Address.class.getClassLoader());
			if (addrs != null) {
				this.myAddresses = new ArrayList();
				for (i = 0; i < addrs.length; i++) {
					this.myAddresses.add(addrs[i]);
				}
			}
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(
					256,
					LogConstants.levelErrorFlag,
					LogConstants.flagDefault,
					"Contact.Contact().catch1+=" + e.getMessage());
			LogHelper.getInstance().logEvent(
					256,
					LogConstants.levelErrorFlag,
					LogConstants.flagDefault,
					"Contact.Contact().printStackTrace1+="
							+ LogHelper.FormatStackTrace(e.getStackTrace()));
			this.myAddresses = null;
		}

	}

	/**
	 * The lists are equal when both are null, or when both have the same size and hold equal strings
	 * at every index. Order matters, and a null list never equals a non-null one.
	 */
	private boolean arraysAreEqual(List array1, List array2) {
		if (array1 == null || array2 == null) {
			return array1 == array2;
		}
		if (array1.size() != array2.size()) {
			return false;
		}
		for (int i = 0; i < array1.size(); i++) {
			if (!((String) array1.get(i)).equals(array2.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the row at the intent's data URI and builds a lookup URI from its LOOKUP_KEY column.
	 * Returns null when there is no data, no cursor or no row. The cursor comes from managedQuery,
	 * whose lifecycle belongs to the Activity, so it is not closed here.
	 */
	public static Contact createFrom(Activity context, Intent intent) {
		if (intent == null || intent.getData() == null) {
			return null;
		}
		Contact contact = new Contact();
		Cursor cursor = context.managedQuery(intent.getData(), null, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String lookupKey = cursor.getString(cursor
						.getColumnIndexOrThrow(Contacts.LOOKUP_KEY));
				contact.myLookup = new LookupKey(Uri.withAppendedPath(
						Contacts.CONTENT_LOOKUP_URI, lookupKey));
			}
			if (contact.myLookup != null) {
				contact.myContext = context;
				return contact;
			}
		}
		return null;
	}

	/**
	 * Returns null unless exists() can resolve the contact through the provider with the given
	 * context.
	 */
	public static Contact createFrom(Context context, Uri contact) {
		if (context == null || contact == null) {
			return null;
		}
		Contact c = new Contact();
		c.myLookup = new LookupKey(contact);
		c.myContext = context;
		if (!c.exists(context)) {
			return null;
		}
		return c;
	}

	public static Contact createFrom(Context context, LookupKey contact) {
		if (context == null || contact == null) {
			return null;
		}
		Contact c = new Contact();
		c.myLookup = contact;
		c.myContext = context;
		if (!c.exists(context)) {
			return null;
		}
		return c;
	}

	/**
	 * Matches the number against every provider phone row, then against the SIM phonebook, using
	 * PhoneNumberUtils.compare loose matching. Returns null if either query yields no cursor or
	 * nothing matches. Unlike the other factories, it does not call exists().
	 */
	public static Contact createFrom(Context context, String phone) {
		Uri contact = null;
		boolean isSIM = false;
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String num = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				// The first matching provider row wins, and the loop stops there.
				if (PhoneNumberUtils.compare(phone, num)) {
					contact = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
							cursor.getString(cursor.getColumnIndex(Phone 
									.LOOKUP_KEY)));
					break;
				}
			};
			cursor.close();
		} else {
			return null;
		}
		if (contact == null)
		{
			// The SIM phonebook is searched only when no provider row matched.
			Uri adn = Uri.parse(SimContactsLoader.simAdnUri);
			cursor = context.getContentResolver().query(adn, null, null, null,
				null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String num = cursor.getString(cursor
						.getColumnIndex("number"));
					if (PhoneNumberUtils.compare(phone, num)) {
						// This loop has no break, so the last matching SIM row decides the key,
						// which is built from that row as "id|number|name|emails|".
						contact = Uri.parse(new LookupKey(cursor).toString());
						isSIM = true;
					}
				};
				cursor.close();
			} else {
				return null;
			}
		}
		if (contact != null) {
			Contact result = new Contact();
			if (isSIM) {
				// Passing the SIM key as a String makes isSIMLookup() true, so the getters search
				// the SIM phonebook and not the provider.
				result.myLookup = new LookupKey(contact.toString());
			} else {
				result.myLookup = new LookupKey(contact);
			}
			result.myContext = context;
			return result;
		}
		return null;
	}

	/**
	 * Builds a contact with no lookup key, so the getters return these stored values. For example,
	 * (null, {"123","456"}, null, null) gives the name "123", two phones, and null emails and
	 * addresses.
	 */
	public static Contact createFrom(String displayName, String[] phones,
			String[] emails, Address[] addrs) {
		int i;

		if (phones == null) {
			throw new IllegalArgumentException(
					"The contact needs to have at least one telephone number...");
		}
		if (phones.length == 0) {
			throw new IllegalArgumentException(
					"The contact needs to have at least one telephone number...");
		}
		Contact c = new Contact();
		if (displayName == null) {
			c.myDisplayName = phones[0];
		} else {
			c.myDisplayName = displayName;
		}
		c.myPhones = new ArrayList(phones.length);
		for (i = 0; i < phones.length; i++) {
			c.myPhones.add(phones[i]);
		}

		if (emails != null) {
			c.myEmails = new ArrayList(emails.length);
			for (i = 0; i < emails.length; i++) {
				c.myEmails.add(emails[i]);
			}
		}
		if (addrs != null) {
			c.myAddresses = new ArrayList(addrs.length);
			for (i = 0; i < addrs.length; i++) {
				c.myAddresses.add(addrs[i]);
			}
		}
		c.myLookup = null;
		return c;
	}

	/**
	 * lookupContact resolves the lookup URI to the contact's current URI, and gives null when the
	 * contact no longer exists. The caller must close the returned cursor.
	 */
	private Cursor getCursor(Context context, Uri contact) {
		Uri lookup = ContactsContract.Contacts.lookupContact(
				context.getContentResolver(), contact);
		if (lookup != null) {
			return context.getContentResolver().query(lookup, null, null, null,
					null);
		} else {
			return null;
		}
	}

	/**
	 * SIM keys go to the phonebook search; URI keys go to a provider query.
	 */
	private Cursor getCursor(Context context, LookupKey contact) {
		if (contact.isSIMLookup())
			return getCursor(context, contact.parseLookupKeySIM());
		else
			return getCursor(context, contact.getContactUri());
	}

	// Returns the SIM phonebook cursor positioned on the row matching the
	// number and name of the parsed SIM key.
	private Cursor getCursor(Context context, String[] simEntity) {
		// Index 1 of the parsed key is the number and index 2 the name. parseLookupKeySIM returns
		// only 3 or 4 parts, or null, so both indexes exist when simEntity is non-null.
		Uri adn = Uri.parse(SimContactsLoader.simAdnUri);
		if (adn == null || simEntity == null || simEntity[1] == null
				|| simEntity[2] == null) {
			return null;
		}
		Cursor phonebook = context.getContentResolver().query(adn, null,
				null, null, null);
		if (phonebook != null) {
			while (phonebook.moveToNext()) {
				String number = phonebook.getString(phonebook
						.getColumnIndex("number"));
				String name = phonebook.getString(phonebook
						.getColumnIndex("name"));

				if (PhoneNumberUtils.compare(simEntity[1], number)) {
					// A row with a matching number but a different name is skipped. The first row
					// that matches both is returned still open, and the caller closes it.
					if (!simEntity[2].equals(name)) {

						continue;
					}
					return phonebook;
				}
			}
			phonebook.close();
		}
		return null;
	}

	/**
	 * Returns 0 when Tools.anyPhoneNumberMatch finds a shared number, and -1 otherwise. It never
	 * returns a positive value, so it serves as an equality test and not as an ordering.
	 */
	public int compareTo(Contact arg0, Context Contact) {
		if (equalsByPhone(arg0)) {
			return 0;
		}
		return -1;
	}

	@Override
	public int compareTo(Object arg0, Context arg1) {
		return compareTo((Contact) arg0, arg1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * arg0 must be a Contact. Both sides are resolved with this object's context, adopted from
	 * arg0 if none is set. Display name, phones and emails are compared; addresses are not.
	 */
	@Override
	public boolean equals(Object arg0) {
		if (myContext == null) {
			myContext = ((Contact) arg0).myContext;
		}
		if (!(getDisplayName(myContext)
				.equals(((Contact) arg0).getDisplayName(myContext))
				&& arraysAreEqual(getPhones(myContext),
						((Contact) arg0).getPhones(myContext)) && arraysAreEqual(
				getEmails(myContext), ((Contact) arg0).getEmails(myContext)))) {
			return false;
		}
		return true;
	}

	/**
	 * Adopts arg0's context when this contact has none, so that keyed contacts can still be
	 * queried.
	 */
	public boolean equalsByPhone(Contact arg0) {
		if (myContext == null) {
			myContext = arg0.myContext;
		}
		return Tools.anyPhoneNumberMatch(getPhones(myContext),
				arg0.getPhones(myContext));
	}

	/**
	 * Keyed contacts need a provider-resolved name to count as existing, and this is the check the
	 * Uri and LookupKey factories rely on.
	 */
	public boolean exists(Context context) {
		if (getDisplayName(context) == null || getPhones(context) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Contacts with no key or with a SIM key return the stored myAddresses. Otherwise the contact
	 * row's _ID selects its StructuredPostal rows in the Data table.
	 */
	public List getAddresses(Context context) {
		List addresses = null;
		Cursor cursor;

		if (myLookup == null || myLookup.isSIMLookup()) {
			myContext = context;
			return myAddresses;
		} else {
			cursor = getCursor(context, myLookup);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					String contactId = cursor.getString(cursor
							.getColumnIndexOrThrow(Contacts._ID));
					String strFilter = Data.CONTACT_ID + " = ? AND "
							+ Data.MIMETYPE + " = ?";
					String[] filterParameters = { contactId,
							StructuredPostal.CONTENT_ITEM_TYPE };
					Cursor addressCursor = context.getContentResolver().query(
							Data.CONTENT_URI, null, strFilter,
							filterParameters, null);
					// If the cursor returned is null, or we got zero results,
					// then somehow the
					// system denies us access to address book, or there are no
					// addresses at all,
					// so we return null marking, that we could not access
					addresses = Address.createFromCursor(addressCursor);
					if (addressCursor != null) {
						addressCursor.close();
					}
				}
				cursor.close();
				// createFromCursor always returns a list, so an empty result reaches the caller as
				// null.
				if (addresses == null || addresses.size() != 0) {
					return addresses;
				}
				return (List) null;
			}
			return addresses;
		}
	}

	public String getDisplayName(Context context) {
		Cursor cursor = null;
		if (myLookup == null || myLookup.isSIMLookup()) {
			// Inside this branch the test holds only when myLookup is null, so only unkeyed
			// contacts take the stored name.
			if (myLookup == null || !myLookup.isSIMLookup()) {
				myContext = context;
				return myDisplayName;
			} else {
				cursor = getCursor(context, myLookup);
				if (cursor == null) {
					return myDisplayName;
				}
				// The resolved name overwrites myDisplayName, so a later failed lookup still
				// returns the last name seen.
				myDisplayName = cursor.getString(cursor
						.getColumnIndex("name"));
				cursor.close();
				myContext = context;
				return myDisplayName;
			}
		}

		cursor = getCursor(context, myLookup);
		// A null cursor means the contact could not be resolved, and the cached or parcelled name
		// is returned.
		if (cursor == null) {
			return myDisplayName;
		}

		if (cursor.moveToNext()) {
			myDisplayName = cursor.getString(cursor
					.getColumnIndex(Contacts.DISPLAY_NAME));
		}
		cursor.close();
		myContext = context;
		return myDisplayName;
	}

	/**
	 * For a SIM key, returns a one-element list from the matched row's "emails" column. For a URI
	 * key, returns the DATA column of each Email row for the contact id, or null if there are
	 * none.
	 */
	public List getEmails(Context context) {
		List emails = null;
		Cursor cursor;
		if (myLookup == null || myLookup.isSIMLookup()) {
			if (myLookup == null || !myLookup.isSIMLookup()) {
				myContext = context;
				return myEmails;
			} else {
				emails = new ArrayList();
				cursor = getCursor(context, myLookup);
				if (cursor == null) {
					return null;
				}
				// getCursor has already positioned this cursor on the matched SIM row, so no move
				// is needed.
				emails.add(cursor.getString(cursor
						.getColumnIndex("emails")));
				cursor.close();
				return emails;
			}
		}
		emails = new ArrayList();
		cursor = getCursor(context, myLookup);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				String contactId = cursor.getString(cursor
						.getColumnIndexOrThrow(Contacts._ID));
				Cursor emailCursor = context.getContentResolver().query(
						Email.CONTENT_URI, null, Data.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				if (emailCursor != null) {
					while (emailCursor.moveToNext()) {
						emails.add(emailCursor.getString(emailCursor
								.getColumnIndexOrThrow(Email.DATA)));
					}
					emailCursor.close();
				}
			}
			cursor.close();
			if (emails.size() != 0) {
				return emails;
			}
			return (List) null;
		}
		return null;
	}

	public LookupKey getLookUpKey() {
		return this.myLookup;
	}

	/**
	 * Looks up a phone by the row id that getPhonesData pairs with each number. Returns null for
	 * SIM and unkeyed contacts, whose ids are never provider row ids. Contacts._ID and Phone._ID
	 * both name the _id column.
	 */
	public String getPhone(Context context, int id) {
		if (myLookup == null || myLookup.isSIMLookup()) {
			return null;
		}
		Cursor cursor = getCursor(context, this.myLookup);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String contactId = cursor.getString(cursor
						.getColumnIndexOrThrow(Contacts._ID));
				String hasPhoneNum = cursor
						.getString(cursor
								.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				// Phones are queried only when the provider reports HAS_PHONE_NUMBER as "1".
				if ("1".equals(hasPhoneNum)) {
					Cursor phones = context
							.getContentResolver()
							.query(Phone.CONTENT_URI, null, Data.CONTACT_ID
									+ " = ?", new String[] { contactId }, null);
					if (phones != null) {
						while (phones.moveToNext()) {
							int xid = phones.getInt(phones
									.getColumnIndexOrThrow(Contacts._ID));
							if (id == xid) {
								String result = phones.getString(phones
										.getColumnIndexOrThrow(Phone.NUMBER));
								phones.close();
								cursor.close();
								return result;
							}
						}
					}
					if (phones != null) {
						phones.close();
					}
				}
			}
			cursor.close();
		}
		return null;
	}

	/**
	 * Never returns null: when getPhonesData gives null, the result is an empty list.
	 */
	public List getPhones(Context context) {
		List data = getPhonesData(context);
		List phones;
		if (data != null) {
			phones = new ArrayList(data.size());
			for (int i = 0; i < data.size(); i++) {
				phones.add(((ObjectPair) data.get(i)).second);
			}
		} else {
			phones = new ArrayList();
		}
		return phones;
	}

	/**
	 * Returns (row id, number) pairs. For a URI key the pairs come from the contact's Phone rows;
	 * for a SIM key a single pair comes from the matched phonebook row. Returns null when the
	 * contact or the SIM row cannot be found.
	 */
	public List getPhonesData(Context context) {
		List phones;
		Cursor cursor;
		if (myLookup == null || myLookup.isSIMLookup()) {
			if (myLookup == null || !myLookup.isSIMLookup()) {
				phones = new ArrayList();
			} else {
				phones = new ArrayList();
				cursor = getCursor(context, myLookup);
				if (cursor == null) {
					return null;
				}
				// The SIM branch returns here, before the stored-phones fallback below.
				phones.add(new ObjectPair(Integer.valueOf(cursor.getInt(cursor
						.getColumnIndex("_ID"))), 
						cursor.getString(cursor.getColumnIndex("number"))));
				cursor.close();
				return phones;
			}
		} else {
			phones = new ArrayList();
			cursor = getCursor(context, this.myLookup);
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToNext()) {
				String contactId = cursor.getString(cursor
						.getColumnIndexOrThrow(Contacts._ID));
				String hasPhoneNum = cursor
						.getString(cursor
								.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				if ("1".equals(hasPhoneNum)) {
					Cursor phoneCursor = context.getContentResolver().query(
							Phone.CONTENT_URI, null,
							Data.CONTACT_ID + " = ?",
							new String[] { contactId }, null);
					if (phoneCursor != null) {
						while (phoneCursor.moveToNext()) {
							phones.add(new ObjectPair(Integer.valueOf(phoneCursor
									.getInt(phoneCursor.getColumnIndexOrThrow(Phone._ID))),
									phoneCursor.getString(phoneCursor
											.getColumnIndexOrThrow(Phone.NUMBER))));
						}
						phoneCursor.close();
					}
				}
			}
			cursor.close();
		}
		myContext = context;
		// When the provider gives no numbers, stored numbers are used with id -1. For example,
		// stored {"123","456"} gives [(-1,"123"),(-1,"456")]. For unkeyed contacts this is the
		// only source of numbers.
		if (phones.size() == 0 && myPhones != null) {
			for (int i = 0; i < myPhones.size(); i++) {
				phones.add(new ObjectPair(Integer.valueOf(-1), myPhones.get(i)));
			}
		}
		return phones;
	}

	/**
	 * Copies by writing to a Parcel and reading back through CREATOR, so the copy holds the values
	 * resolved now. Its myContext starts null. For keyed contacts, myContext must already be set,
	 * as the factories do, because writeToParcel queries through it.
	 */
	@Override
	public Contact shallowCopy() {
		Parcel from = Parcel.obtain();
		Parcel to = Parcel.obtain();
		from.writeValue(this);
		byte[] bytes = from.marshall();
		to.unmarshall(bytes, 0, bytes.length);
		to.setDataPosition(0);
		return (Contact) to.readValue(Contact.class.getClassLoader());
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match Contact(Parcel). Values are resolved through myContext, so
		// the parcel carries a snapshot that the reader can fall back on.
		dest.writeParcelable(this.myLookup, 0);
		dest.writeString(getDisplayName(myContext));
		List phones = getPhones(myContext);
		if (phones != null) {
			dest.writeStringArray((String[]) phones
					.toArray(new String[phones.size()]));
		}
		List emails = getEmails(myContext);
		if (emails != null) {
			dest.writeStringArray((String[]) emails
					.toArray(new String[emails.size()]));
		} else {
			// A null marker is written explicitly so that the reader's readStringArray yields null
			// and stays aligned with the next field.
			dest.writeStringArray(null);
		}
		List addrs = getAddresses(myContext);
		if (addrs != null) {
			dest.writeParcelableArray(
					(Address[]) addrs.toArray(new Address[addrs.size()]), 0);
		} else {
			dest.writeParcelableArray((Address[]) null, 0);
		}
	}

	/**
	 * A postal address filled from StructuredPostal rows, from a Parcel, or through the setters.
	 * PROPERTY_COUNT is the score compareTo needs to report a match.
	 */
	public static class Address implements Parcelable, ShallowCopyable, ItemComparator {
		private static final int PROPERTY_COUNT = 6;
		public static final Creator CREATOR = new AddressCreator();
		private String myCity;
		private String myCountry;
		private String myPobox;
		private String myPostCode;
		private String myRegion;
		private String myStreet;

		public Address() {
			myPobox = null;
			myStreet = null;
			myCity = null;
			myRegion = null;
			myPostCode = null;
			myCountry = null;
		}

		/**
		 * Consumes one row from the cursor. If no row is left, every field stays null.
		 */
		public Address(Cursor address) {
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
		 * The field order must match writeToParcel: city, country, pobox, post code, region,
		 * street.
		 */
		Address(Parcel in) {
			myCity = in.readString();
			myCountry = in.readString();
			myPobox = in.readString();
			myPostCode = in.readString();
			myRegion = in.readString();
			myStreet = in.readString();
		}

		private Address(String pobox, String street, String city, String region,
				String postCode, String country) {
			myCity = city;
			myCountry = country;
			myPobox = pobox;
			myPostCode = postCode;
			myRegion = region;
			myStreet = street;
		}

		/**
		 * Does not close the cursor. A null cursor gives an empty list and never null.
		 */
		public static List createFromCursor(Cursor cursor) {
			List addresses = new ArrayList();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Address addr = new Address();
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
		 * Builds a score and returns 0 only when it reaches 6. Otherwise it returns -1, never a
		 * positive value. For example, when all six fields are equal and non-null, city gives 1,
		 * the four middle fields add 4 and the street adds 1, for a total of 6.
		 */
		public int compareTo(Address arg0, Context Contact) {
			int counter = 1;
			if (arg0 == null) {
				return -1;
			}
			// City alone sets the score instead of adding to it: 1 when both are null or equal, 0
			// when they differ, and -1 when only one is null.
			if (myCity != null || arg0.myCity != null) {
				if (myCity == null || arg0.myCity == null) {
					counter = -1;
				} else if (myCity.equals(arg0.myCity)) {
					counter = 1;
				} else {
					counter = 0;
				}
			}
			// Country, pobox, post code and region each add 1 when both are null or equal,
			// subtract 1 when only one is null, and add nothing when they differ.
			if (myCountry == null && arg0.myCountry == null) {
				counter++;
			} else if (myCountry == null || arg0.myCountry == null) {
				counter--;
			} else if (myCountry.equals(arg0.myCountry)) {
				counter++;
			}
			if (myPobox == null && arg0.myPobox == null) {
				counter++;
			} else if (myPobox == null || arg0.myPobox == null) {
				counter--;
			} else if (myPobox.equals(arg0.myPobox)) {
				counter++;
			}
			if (myPostCode == null && arg0.myPostCode == null) {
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
			// The street adds 1 only when both are non-null and equal, so a match requires a
			// shared, non-null street.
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
			return compareTo((Address) arg0, Contact);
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
		 * Strings are immutable, so sharing them gives an independent copy.
		 */
		@Override
		public Address shallowCopy() {
			return new Address(getPobox(), getStreet(), getCity(), getRegion(),
					getPostCode(), getCountry());
		}

		@Override
		public String toString() {
			// Fields are joined by spaces, and a null field prints as "null".
			return getStreet() + " " + myCity + " " + getPostCode() + " "
					+ getPobox() + " " + getCountry() + " " + getRegion();
		}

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

	/**
	 * Holds either a provider URI or a SIM key string; isSIMLookup reports which one by testing
	 * the SIM string for null. Both forms travel through a Parcel as a single string.
	 */
	public static class LookupKey implements Parcelable, ShallowCopyable, ItemComparator {
		public static final Creator CREATOR = new LookupKeyCreator();
		String myLookupSIM;
		Uri myLookupUri;

		private LookupKey() {
			myLookupUri = null;
			myLookupSIM = null;
		}

		// Builds a SIM key of the form "id|number|name|emails|" from a SIM phonebook row.
		public LookupKey(Cursor simContact) {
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
			// With no name and no email the key has two parts, for example "7|5550100|".
			// parseLookupKeySIM rejects that key, so it cannot be used for a phonebook search or
			// read back from a Parcel as a SIM key.
			if (name != null && name.length() > 0) {
				myLookupSIM += name + "|";
			}
			if (mail != null && mail.length() > 0) {
				myLookupSIM += mail + "|";
			}
		}

		public LookupKey(Uri lookup) {
			this();
			myLookupUri = lookup;
		}

		/**
		 * A string that splits into 3 or 4 parts on "|" becomes a SIM key; any other string is
		 * parsed as a URI.
		 */
		public LookupKey(Parcel in) {
			this();
			String key = in.readString();
			if (parseLookupKeySIM(key) != null) {
				myLookupSIM = key;
			} else {
				myLookupUri = Uri.parse(key);
			}
		}

		/**
		 * Marks the key as SIM whatever its format, since no parse check is made here.
		 */
		public LookupKey(String lookup) {
			this();
			myLookupSIM = lookup;
		}

		private String[] parseLookupKeySIM(String s) {
			// String.split drops trailing empty parts, so "7|5550100|Ann|" gives three parts and
			// "7|5550100|Ann|a@b|" gives four.
			String[] split = s.split("\\|");
			if (split.length < 3 || split.length > 4) {
				return null;
			}
			return split;
		}

		/**
		 * Returns 0 when equal, 1 for a null argument (equals returns false for null first), and
		 * -1 otherwise.
		 */
		public int compareTo(LookupKey arg0, Context Contact) {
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
			return compareTo((LookupKey) arg0, Contact);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The argument must be a LookupKey. Two SIM keys compare their strings, a SIM key never
		 * equals a URI key, and two URI keys compare their URIs.
		 */
		@Override
		public boolean equals(Object what) {
			if (what == null) {
				return false;
			}
			if (isSIMLookup() && ((LookupKey) what).isSIMLookup()) {
				return myLookupSIM.equals(((LookupKey) what).myLookupSIM);
			}
			if (isSIMLookup() || ((LookupKey) what).isSIMLookup()) {
				return false;
			}
			return myLookupUri.equals(((LookupKey) what).myLookupUri);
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

		public String[] parseLookupKeySIM(LookupKey contact) {
			if (contact.myLookupSIM == null) {
				return null;
			}
			return parseLookupKeySIM(contact.myLookupSIM);
		}

		@Override
		public LookupKey shallowCopy() {
			if (myLookupUri != null) {
				return new LookupKey(myLookupUri);
			}
			// toString returns the SIM string here, so the copy becomes a SIM key again.
			return new LookupKey(toString());
		}

		@Override
		public String toString() {
			if (myLookupUri != null) {
				return myLookupUri.toString();
			}
			return myLookupSIM;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The URI takes precedence. The reader tells the two forms apart by parsing, as in
			// LookupKey(Parcel).
			if (myLookupUri != null) {
				dest.writeString(myLookupUri.toString());
			} else {
				dest.writeString(myLookupSIM);
			}
		}
	}
}
