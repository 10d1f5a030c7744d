package com.quanorix.emsw.antispam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test stand-in for the phone's contacts ("com.android.contacts"), MMS ("mms") and call log
 * ("call_log") providers: rows held in memory, answering the queries the antispam code makes.
 */
public class FakePhoneProvider extends ContentProvider
{
	/** {contact id, display name, lookup key} */
	static final List<Object[]> contacts = new ArrayList<Object[]>();
	/** {phone row id, contact id, number} */
	static final List<Object[]> phones = new ArrayList<Object[]>();
	/** {message id, date, sender} */
	static final List<Object[]> mms = new CopyOnWriteArrayList<Object[]>();
	/** numbers in the call log */
	static final List<String> calls = new ArrayList<String>();

	static void install()
	{
		contacts.clear();
		phones.clear();
		mms.clear();
		calls.clear();
		Robolectric.setupContentProvider(FakePhoneProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(FakePhoneProvider.class, "mms");
		Robolectric.setupContentProvider(FakePhoneProvider.class, "call_log");
	}

	/** Adds a contact with its numbers; returns its lookup URI, as the contact picker gives it. */
	static Uri addContact(String name, String... numbers)
	{
		int id = contacts.size() + 1;
		String key = "key" + id;
		contacts.add(new Object[] { id, name, key });
		for (String number : numbers)
		{
			phones.add(new Object[] { 100 + phones.size(), id, number });
		}
		return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key);
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	private static MatrixCursor contactRows(String column, String value)
	{
		MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.LOOKUP_KEY });
		for (Object[] contact : contacts)
		{
			String v = "id".equals(column) ? String.valueOf(contact[0]) : (String) contact[2];
			if (v.equals(value))
			{
				c.addRow(new Object[] { contact[0], contact[1], "1", contact[2] });
			}
		}
		return c;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
	{
		List<String> path = uri.getPathSegments();
		if ("mms".equals(uri.getAuthority()))
		{
			if (path.size() == 2 && "addr".equals(path.get(1)))
			{
				MatrixCursor c = new MatrixCursor(new String[] { "address" });
				for (Object[] m : mms)
				{
					if (String.valueOf(m[0]).equals(path.get(0)))
					{
						c.addRow(new Object[] { m[2] });
					}
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "date" });
			for (Object[] m : mms)
			{
				c.addRow(new Object[] { m[0], m[1] });
			}
			return c;
		}
		if ("call_log".equals(uri.getAuthority()))
		{
			MatrixCursor c = new MatrixCursor(new String[] { "number" });
			for (String number : calls)
			{
				if (args == null || number.equals(args[0]))
				{
					c.addRow(new Object[] { number });
				}
			}
			return c;
		}
		if (path.size() >= 2 && "data".equals(path.get(0)) && "phones".equals(path.get(1)))
		{
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY });
			for (Object[] phone : phones)
			{
				Object[] contact = contacts.get((Integer) phone[1] - 1);
				if (args == null || String.valueOf(phone[1]).equals(args[0]))
				{
					c.addRow(new Object[] { phone[0], phone[1], phone[2], contact[1], contact[2] });
				}
			}
			return c;
		}
		if (path.size() >= 3 && "contacts".equals(path.get(0)) && "lookup".equals(path.get(1)))
		{
			return contactRows("lookup", path.get(2));
		}
		if (path.size() == 2 && "contacts".equals(path.get(0)))
		{
			return contactRows("id", path.get(1));
		}
		// no postal addresses
		return new MatrixCursor(new String[] { "_id" });
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		int count = 0;
		if ("mms".equals(uri.getAuthority()))
		{
			int before = mms.size();
			mms.removeIf(m -> selection.equals("_id=" + m[0]));
			count = before - mms.size();
		}
		else if ("call_log".equals(uri.getAuthority()))
		{
			for (Iterator<String> i = calls.iterator(); i.hasNext();)
			{
				if (i.next().equals(args[0]))
				{
					i.remove();
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		return 0;
	}
}
