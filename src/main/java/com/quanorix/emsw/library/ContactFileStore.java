/*
 * Serializes contacts into a binary record stream and reads them back from a byte buffer holding
 * the whole file. writeContact appends to outputStream, which subclasses must open first because
 * this class never assigns it. Reading needs load() to fill buffer from the app-private file
 * fileName. readEntry then decodes one record at a given offset and returns an ObjectPair of the
 * position where that record ends and the Contact, with -1 and null marking failure. release()
 * drops the buffer, and after that readEntry gives (-1, null) again.
 */
package com.quanorix.emsw.library;

import android.content.Context;
import android.net.Uri;

import com.quanorix.emsw.LogFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public abstract class ContactFileStore {
    protected final String cacheName;
    protected final String fileName;
    final Context context;

    /**
     * Holds the whole store file as filled by load(). It is null before load() and after
     * release().
     */
    protected byte[] buffer;

    protected FileOutputStream outputStream;
    protected FileInputStream inputStream;

    protected ContactFileStore(final String cacheName, final String fileName, final Context context) {
        this.cacheName = cacheName;
        this.fileName = fileName;
        this.context = context;
    }

    /**
     * Dispatches on the record's type byte: 0 is a lookup-key record and 1 a full contact record.
     * Any other byte, including the 127 terminator, yields (-1, null).
     */
    private ObjectPair readRecord(final int offset) {
        final ObjectPair contact;
        if (buffer[offset] == 0) {
            contact = readUriContact(offset + 1);
        } else if (buffer[offset] == 1) {
            contact = readFullContact(offset + 1);
        } else {
            contact = new ObjectPair(-1, null);
        }

        return contact;
    }

    /**
     * Writes a type-0 record: byte 0, the key's byte length as a little-endian short, the bytes of
     * the key's toString(), then terminator 127. A key "abc" becomes 00 03 00 61 62 63 7F. Any
     * exception is swallowed and reported as false, and bytes already written stay in the stream.
     */
    private boolean writeLookupKey(final Contact contact) {
        boolean result = false;
        try {
            this.outputStream.write(0);
            final byte[] buff = contact.getLookUpKey().toString().getBytes();
            // The cast keeps only the low 16 bits of the length.
            final short length = (short) buff.length;
            this.outputStream.write(shortToBytes(length));
            this.outputStream.write(buff);
            this.outputStream.write(127);
            result = true;
        } catch (final Exception e) {
            /** Skip exception */
        }
        return result;
    }

    /**
     * Decodes a type-1 record that starts just after its type byte: a length-prefixed display
     * name, then tagged fields until byte 127 or the end of the buffer. Each field is a tag byte,
     * a little-endian short length and that many bytes. The tags are 2 phone, 3 email, 4 PO box, 5
     * street, 6 city, 7 region, 8 post code and 9 country, and unknown tags are skipped by their
     * length. The returned position is the 127 terminator itself, not the byte after it.
     */
    private ObjectPair readFullContact(final int offset) {
        ObjectPair contact;
        if (offset < 0 || offset >= this.buffer.length) {
            contact = new ObjectPair(-1, null);
        } else {

            final short nameLen = readShort(this.buffer, offset);
            final String name = new String(this.buffer, offset + 2, nameLen);
            int index = offset + 2 + nameLen;

            final List<String> phones = new ArrayList<String>();
            final List<String> emails = new ArrayList<String>();
            final List<Contact.Address> addresses = new ArrayList<Contact.Address>();
            Contact.Address address = null;
            String value;
            while (index < this.buffer.length && this.buffer[index] != 127) {
                final short length = readShort(this.buffer, index + 1);
                value = new String(this.buffer, index + 3, length);
                index += length + 3;

                // index has already moved past the field, so index - length - 3 points back at its
                // tag byte.
                if (this.buffer[index - length - 3] == 2) {
                    phones.add(value);
                } else if (this.buffer[index - length - 3] == 3) {
                    emails.add(value);
                } else if (this.buffer[index - length - 3] == 4) {
                    // Tag 4 starts a new address and adds it to the list, and tags 5 to 9 then
                    // fill in the current address, in the order writeFullContact emits them.
                    address = new Contact.Address();
                    addresses.add(address);
                    address.setPobox(value);
                } else if (this.buffer[index - length - 3] == 6) {
                    if (address == null) {
                        address = new Contact.Address();
                    }
                    address.setCity(value);
                } else if (this.buffer[index - length - 3] == 9) {
                    if (address == null) {
                        address = new Contact.Address();
                    }
                    address.setCountry(value);
                } else if (this.buffer[index - length - 3] == 8) {
                    if (address == null) {
                        address = new Contact.Address();
                    }
                    address.setPostCode(value);
                } else if (this.buffer[index - length - 3] == 7) {
                    if (address == null) {
                        address = new Contact.Address();
                    }
                    address.setRegion(value);
                } else if (this.buffer[index - length - 3] == 5) {
                    if (address == null) {
                        address = new Contact.Address();
                    }
                    address.setStreet(value);
                }
            }

            // An empty list becomes a null array rather than a zero-length one.
            final String[] phonesArray = (phones.size() == 0) ? null : phones.toArray(new String[phones
                    .size()]);

            final String[] emailsArray = (emails.size() == 0) ? null : emails.toArray(new String[emails
                    .size()]);

            final Contact.Address[] addressArray = (addresses.size() == 0) ? null : addresses
                    .toArray(new Contact.Address[addresses.size()]);
            contact = new ObjectPair(index, Contact.createFrom(name, phonesArray, emailsArray, addressArray));
        }

        return contact;
    }

    /**
     * Writes a type-1 record in the layout readFullContact expects, taking name, phones, emails
     * and addresses from the context; a null list writes no fields. Each address writes all six
     * tags 4 to 9 in order, with the PO box first so the reader starts a new address there.
     * Strings are encoded with the platform default charset, the same charset the reader decodes
     * with.
     */
    private boolean writeFullContact(final Contact contact) {
        boolean result = false;
        try {
            this.outputStream.write(1);
            byte[] buff;
            buff = contact.getDisplayName(this.context).getBytes();
            this.outputStream.write(shortToBytes((short) buff.length));
            this.outputStream.write(buff);
            final List<String> phones = contact.getPhones(this.context);
            if (phones != null) {
                for (int i = 0; i < phones.size(); i++) {
                    buff = phones.get(i).getBytes();
                    this.outputStream.write(2);
                    this.outputStream.write(shortToBytes((short) buff.length));
                    this.outputStream.write(buff);
                }
            }

            final List<String> emails = contact.getEmails(this.context);
            if (emails != null) {
                for (int i = 0; i < emails.size(); i++) {
                    buff = emails.get(i).getBytes();
                    this.outputStream.write(3);
                    this.outputStream.write(shortToBytes((short) buff.length));
                    this.outputStream.write(buff);
                }
            }

            final List<Contact.Address> addresses = contact.getAddresses(this.context);
            if (addresses != null) {
                for (int i = 0; i < addresses.size(); i++) {
                    this.outputStream.write(4);
                    buff = addresses.get(i).getPobox().getBytes();
                    this.outputStream.write(shortToBytes((short) buff.length));
                    this.outputStream.write(buff);

                    this.outputStream.write(5);
                    buff = addresses.get(i).getStreet().getBytes();
                    this.outputStream.write(shortToBytes((short) buff.length));
                    this.outputStream.write(buff);
                    this.outputStream.write(6);
                    buff = addresses.get(i).getCity().getBytes();
                    this.outputStream.write(shortToBytes((short) buff.length));
                    this.outputStream.write(buff);

                    this.outputStream.write(7);
                    buff = addresses.get(i).getRegion().getBytes();
                    this.outputStream.write(shortToBytes((short) buff.length));
                    this.outputStream.write(buff);
                    this.outputStream.write(8);
                    buff = addresses.get(i).getPostCode().getBytes();
                    this.outputStream.write(shortToBytes((short) buff.length));
                    this.outputStream.write(buff);
                    this.outputStream.write(9);
                    buff = addresses.get(i).getCountry().getBytes();
                    this.outputStream.write(shortToBytes((short) buff.length));
                    this.outputStream.write(buff);
                }
            }

            this.outputStream.write(127);
            result = true;
        } catch (final Exception e) {
            /** Skip exception */
        }
        return result;
    }

    /**
     * Decodes a type-0 record: the length-prefixed string is parsed as a Uri and resolved through
     * Contact.createFrom. For 00 03 00 61 62 63 7F read at offset 1, len is 3 and the returned
     * position is 1 + 2 + 3 = 6, which is the 127 byte.
     */
    private ObjectPair readUriContact(final int offset) {
        ObjectPair contact;
        if (offset < 0 || offset >= this.buffer.length) {
            contact = new ObjectPair(-1, null);
        } else {
            final short len = readShort(this.buffer, offset);
            final String uriStr = new String(this.buffer, offset + 2, len);
            final Contact aContact = Contact.createFrom(this.context, Uri.parse(uriStr));

            // A contact deleted from the phone since gives null; the next record still follows.
            contact = new ObjectPair(offset + 2 + len, aContact);
        }

        return contact;
    }

    /**
     * An index of -1 is the failure position that earlier reads return, so reading on from a
     * failed result stops there. Any exception while decoding, such as a record running past the
     * buffer, also gives (-1, null).
     */
    public ObjectPair readEntry(final int index) {
        ObjectPair contact;
        try {
            if (index == -1) {
                contact = new ObjectPair(-1, null);
            } else if (this.buffer == null) {
                contact = new ObjectPair(-1, null);
            } else {
                contact = readRecord(index);
            }
        } catch (final Exception e) {
            contact = new ObjectPair(-1, null);
        }
        return contact;
    }

    /**
     * Reads the two bytes at from as a little-endian short, the inverse of shortToBytes.
     * ByteBuffer.put throws if fewer than two bytes remain.
     */
    protected short readShort(final byte[] buff, final int from) {
        final ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(buff, from, 2);
        return buffer.getShort(0);
    }

    /**
     * A contact with a lookup key gets the compact type-0 record; otherwise its full details are
     * written. A null contact writes nothing and returns false.
     */
    public boolean writeContact(final Contact contact) {
        boolean result = false;
        if (contact == null) {
            result = false;
        } else if (contact.getLookUpKey() != null) {
            result = writeLookupKey(contact);
        } else {
            result = writeFullContact(contact);
        }
        return result;
    }

    /**
     * Low byte first: 300 (0x012C) becomes {0x2C, 0x01}.
     */
    protected byte[] shortToBytes(final short value) {
        final byte[] bytes = new byte[2];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) (value >> 8 & 0xFF);
        return bytes;
    }

    /**
     * Reads the whole file in a single read. Returns false for an empty file (buffer left
     * unchanged), for a short read (buffer replaced but partly filled) or for any exception such
     * as a missing file. The stack trace is printed only when LogFile.debugLogging is set.
     */
    public boolean load() {
        boolean result = false;
        try {
            this.inputStream = this.context.openFileInput(this.fileName);
            final int size = (int) this.inputStream.getChannel().size();
            if (size == 0) {
                this.inputStream.close();
            } else {
                this.buffer = new byte[size];
                final int read = this.inputStream.read(this.buffer, 0, size);
                this.inputStream.close();
                if (read == size) {
                    result = true;
                }
            }
        } catch (final Exception e) {
            if (LogFile.debugLogging) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void release() {
        this.buffer = null;
        // System.gc() only requests a collection.
        System.gc();
    }
}
