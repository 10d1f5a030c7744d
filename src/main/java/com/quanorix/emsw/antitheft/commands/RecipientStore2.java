/*
 * Saves the recipient list to an app file and loads it back, through a singleton that is created
 * on first use. Loading first calls the inherited load. It then tries to deserialize a list from
 * the inherited inputStream, and if that fails it parses the buffer as legacy records: an entry
 * block read by readEntries followed by a contact read by readEntry. Saving writes each recipient
 * as an entry block followed by writeContact output. The recipients list is shared state, and
 * getItems sorts it in place.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.ContactFileStore;
import com.quanorix.emsw.library.ListSource;
import com.quanorix.emsw.library.ObjectPair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecipientStore2 extends ContactFileStore implements ListSource {
	final List recipients = new ArrayList();
	final Context context;
	
	// Legacy binary block: 111 = account entry (marker, 1, length, bytes), 112 = list of phone indices
	private  int readEntries(int idx, List entries) {
		int j;
		
		j = idx;
		if (entries == null) {
			return -1;
		}
		if (buffer == null) {
			return -1;
		}
		if (buffer[j] == 111)
		{
			j = j + 2;
			short length = readShort(buffer, j);
			j = j + 2;
			// The length is a byte count, and the bytes are decoded with the platform default
			// charset.
			String account = new String(buffer, j, length);
			j = j + length;
			
			entries.add(new ObjectPair(Integer.valueOf(-120), account));
		}
		else if (buffer[j] == 112)
		{
			j = j + 1;
			byte phones_count = buffer[j];
			j = j + 1;
			
			// Both k and phones_count are signed bytes, so a count byte above 127 reads as
			// negative and the loop adds nothing.
			for (byte k = 0; k < phones_count; k++)
			{
				short data = readShort(buffer, j);
				if(data != -1) {
					entries.add(new ObjectPair(Integer.valueOf(data), ""));
				}
				j = j + 2;
			}
		}
		return j;
	}
	
	/**
	 * The first call creates the store, and later calls ignore their context argument.
	 */
	public static synchronized RecipientStore2 getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		instance = new RecipientStore2(context);
		return instance;
	}
	
	/**
	 * A reference without a contact id is rebuilt from its stored name and phones. Otherwise the
	 * contact is looked up by id, and null is returned when it no longer exists, so the caller
	 * drops it. Both paths use the mode-80 constructor, so the recipient targets all of its
	 * contact's phones.
	 */
	private Recipient toRecipient(RecipientData data) {
		
		final RecipientRef ref = (RecipientRef)data;
		if (ref.getContactId() == null) {
			
			final Contact contact = Contact.createFrom(ref.getName(), ref.getPhones(), null, null);
			return new Recipient(contact);
		}
		final Contact.LookupKey key = lookupKeyForId(ref.getContactId());
		if (key == null) {
			return null;
		}
		return new Recipient(Contact.createFrom(context, key));
	}
	
	/**
	 * Finds the provider row with this _ID and builds a lookup URI from its LOOKUP_KEY, returning
	 * null when no row matches; the cursor is closed in finally on every path.
	 */
	private Contact.LookupKey lookupKeyForId(final String id) {
		
		final ContentResolver cr = context.getContentResolver();
		final String selection = ContactsContract.Contacts._ID + " = ?";
		final String[] PROJECTION = new String[] {
				    ContactsContract.Contacts._ID,
				    ContactsContract.Contacts.LOOKUP_KEY,
				    ContactsContract.Contacts.DISPLAY_NAME,
				    ContactsContract.Contacts.HAS_PHONE_NUMBER
				};
		final Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, selection, new String[] { id }, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			final int lookupColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY);
			final String lookupKey = cursor.getString(lookupColumn);
			final Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
			final Contact.LookupKey key = new Contact.LookupKey(lookupUri); 
			
			return key;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Any exception, such as data in another format, makes this return false, which sends setReady
	 * to the legacy binary parser.
	 */
	private boolean readRecipients(List target) {
		
	    ObjectInputStream in = null;
	    boolean retval = false;
	    try { 
	        in = new ObjectInputStream( inputStream );
	        ArrayList list = (ArrayList)in.readObject(); 
	        
	        for (int i = 0; i < list.size(); ++i) {
	        	final Recipient recipient = toRecipient((RecipientData)list.get(i));
	        	if (recipient != null) {
	        		target.add(recipient);
	        	}
	        }
	        
	        retval = true;
	    } catch (Exception e) {
	        retval = false;
		} finally { 
	        if (in != null) { 
	            try { 
	                in.close();
	            } catch (IOException ex) { 
	            	if (LogFile.debugLogging) {
					    ex.printStackTrace();
					}
	            } 
	        } 
	    } 
	    return retval;
	}
	
	/**
	 * Writes the layout that readEntries parses. A -120 first key gives 111, 1, a two-byte length
	 * and the string bytes. Any other key gives 112, a count byte and each key as a short, so
	 * [(80,"")] becomes 112, 1, 80 and reads back as mode 80. An empty list writes nothing and
	 * returns true.
	 */
	private boolean writeRecords(List records)
	{
		boolean writen = false;
		
		try {
			if (records.size() != 0)
			{
				if (((Integer)((ObjectPair)records.get(0)).first).intValue() == -120) {
					outputStream.write(111);
					outputStream.write(1);
				    String temporaryStringToSaveTheEmail = (String)((ObjectPair)records.get(0)).second;
				    byte recipientEmailBytes[] = temporaryStringToSaveTheEmail.getBytes();
				    short sizeOfTheRecipientName = (short)recipientEmailBytes.length;
				    outputStream.write(shortToBytes(sizeOfTheRecipientName));
				    outputStream.write(recipientEmailBytes);
				} else {
					outputStream.write(112);
					outputStream.write( (byte)records.size() );
					for (Object record : records) {
						short temp1 = ((Integer)((ObjectPair)record).first).shortValue();
						outputStream.write(shortToBytes(temp1));
					}
				}
			}
			writen = true;
		}
		catch (Exception e)
		{
		}
		return writen;
	}
	
	@Override
	public boolean isReady() {
		// save records
		boolean saved = false;
        try {
        	// Mode 0 is MODE_PRIVATE, so the file is overwritten on each save.
        	outputStream = context.openFileOutput("recipients.rcf", 0);
	        // Each recipient is written as an entry block followed by its contact, and the loop
	        // stops at the first failure. With no recipients, saved stays false.
	        for (int i = 0; i < recipients.size(); ++i) {
	        	Recipient recipient = (Recipient)recipients.get(i);
	    		if (!writeRecords(recipient.getEntries())) {
	    			saved = false;
	    			break;
	    		}
	    		
	        	saved = writeContact( recipient.getContact() );
        		if (!saved) {
        			break;
        		}
	        }
        }
        catch(FileNotFoundException ex) {
        	ex.printStackTrace();
        	return saved;
        }
        
        try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return saved;
	}

	@Override
	public boolean setReady(boolean force) {
		// If load fails, this returns early without calling release and leaves the list untouched.
		boolean loadedOK = load();
		if (!loadedOK) {
	        return loadedOK;
		}
		List loaded = new ArrayList();
		boolean status = readRecipients(loaded);
		if (!status) {
			// Each pass reads one entry block and then one contact record, and the loop ends on -1
			// or at the end of the buffer.
			int bufferIdx = 0;
			do {
				if (bufferIdx == -1 || bufferIdx >= buffer.length) {
					break;
				}
				ArrayList entries = new ArrayList();
				bufferIdx = readEntries(bufferIdx, entries);
				if (bufferIdx == -1) {
					break;
				}
				// first holds the new offset and second the contact. A contact deleted from the phone
				// is skipped; an unreadable record ends the loop.
				ObjectPair record = readEntry(bufferIdx);
				bufferIdx = ((Integer)record.first).intValue(); 
				if (record.second != null) {
					loaded.add(new Recipient((Contact)record.second, entries));
					status = true;
				} else if (bufferIdx == -1) {
					break;
				}
				// Moves one byte past the offset that readEntry returned before the next entry
				// block is read.
				++bufferIdx;
			} while (true);
		}
		
		// A successful load replaces the list when forced and appends to it otherwise; a failed
		// load leaves the list unchanged.
		if ( force && status) {
			recipients.clear();
			recipients.addAll(loaded);
		} else if (status) {
			recipients.addAll(loaded);
		}
		
		release();
		return status;
	}
	private static RecipientStore2 instance = null;
	@Override
	public List getItems() {
		// Sorts the shared list in place on every call and returns the live list, not a copy.
		Collections.sort(recipients, new RecipientComparator(this));
		return recipients;
	}
	@Override
	public void reload() {
		// Only clears the list in memory; the file is read again by setReady.
		recipients.clear();
	}
	public RecipientStore2(Context context) {
		super("recipients.rcf", "recipients.rcf", context);
		this.context = context;
	}
}
