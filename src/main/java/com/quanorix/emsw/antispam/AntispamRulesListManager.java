/*
 * Keeps the antispam rules in one shared list and stores them in the private file RulesList.lst
 * through the ContactFileStore base class. setReady loads the file and first tries the record
 * format read by loadRules, readFromFile and parse, where each record is a type byte (0 for a URI
 * rule, 1 for an inline contact), a flag byte, then length-prefixed strings. If that yields no
 * rules, it falls back to an older layout of selections, a flag byte and a contact read by
 * readEntry. isReady writes every rule in that older layout, using writeEntries, writeRule and
 * writeContact in that order. getItems sorts the list in place and hands it out.
 */
package com.quanorix.emsw.antispam;

import android.content.Context;
import android.net.Uri;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.Contact.Address;
import com.quanorix.emsw.library.ContactFileStore;
import com.quanorix.emsw.library.ListSource;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.ObjectPair;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AntispamRulesListManager extends ContactFileStore implements ListSource {
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static AntispamRulesListManager instance = null;
    /**
     * Used for opening the rules file for reading and writing and for looking up contacts by URI
     * in readUriRule.
     */
    final Context context2;
    /**
     * The one list that setReady fills, reload empties, isReady writes out and getItems sorts and
     * returns; it holds AntispamRule objects.
     */
    final List rules = new ArrayList();

    private AntispamRulesListManager(Context context) {
        super("RulesList.lst", "RulesList.lst", context);
        this.context2 = context;
    }

    /**
     * Reads the single flag byte at offset from the base-class buffer into rl and returns the
     * offset just past it, where the contact data of an older-format record starts.
     */
    private int applyFlagsAt(int offset, AntispamRulesListBase rl) {
        applyFlags(this.buffer[offset], rl);
        return offset + 1;
    }

    /**
     * Reads the selections at the start of an older-format record into collection and returns the
     * offset of the byte after them, or -1 if there is no collection or no loaded buffer.
     */
    private int readEntries(int offset, List collection) {
        if (collection == null) {
            return -1;
        }
        if (this.buffer == null) {
            return -1;
        }
        if (this.buffer[offset] == 'o') {
            // type byte, one byte, then length-prefixed address
            int sizeOffset = offset + 2;
            short s = readShort(this.buffer, sizeOffset);
            offset = sizeOffset + 2;
            collection.add(new ObjectPair(Integer.valueOf(-120), new String(this.buffer, offset, s)));
            // The returned offset is the first byte after the address: for example, 'o' at offset
            // 10 with a length of 5 puts the address at 14..18 and returns 19.
            return s + offset;
        } else if (this.buffer[offset] != 'p') {
            return offset;
        } else {
            // The count is a signed byte. For example, 'p', 2, then two shorts advances the offset
            // by 6 bytes in total.
            byte size = this.buffer[offset + 1];
            offset += 2;
            for (int i = 0; i < size; i++) {
                int number = (int) readShort(this.buffer, offset);
                // A stored -1 is dropped, but its two bytes are still skipped so the following
                // entries stay aligned.
                if (number != -1) {
                    collection.add(new ObjectPair(Integer.valueOf(number), ""));
                }
                offset += 2;
            }
            return offset;
        }
    }

    /**
     * Parses a type-1 record starting just after its type byte: a flag byte, a
     * short-length-prefixed alias, then tagged fields that are each a tag byte, a short length and
     * the text. It adds one AntispamRulesListData and returns the offset of the next record's type
     * byte. It returns -1 for a null buffer and -2 for an offset outside it.
     */
    private int readContactRule(byte[] buffer, int offset, List data) {
        if (buffer == null) {
            return -1;
        }
        if (offset < 0 || offset >= buffer.length) {
            return -2;
        }
        int sel_size;
        AntispamRulesListData rl = new AntispamRulesListData();
        rl = (AntispamRulesListData) applyFlags2(buffer[offset], rl);
        short s = readShort(buffer, offset + 1);
        String alias = new String(buffer, offset + 3, s);
        offset += 3 + s;
        List contactEmails = new ArrayList();
        List contactNumbers = new ArrayList();
        Address address = null;
        // The field list ends at the end of the buffer or at a 0 or 1 byte, because those are the
        // type bytes of the next record that parse goes on to read.
        while (offset < buffer.length && buffer[offset] != (byte) 0 && buffer[offset] != (byte) 1) {
            sel_size = readShort(buffer, offset + 1);
            String val = new String(buffer, offset + 3, sel_size);
            // Tag 2 is an email and tag 3 is a phone number. Tags 4 to 9 set post box, street,
            // city, region, post code and country on one shared Address, so a repeated tag
            // overwrites the earlier value.
            if (buffer[offset] == (byte) 2) {
                contactEmails.add(val);
            } else if (buffer[offset] == (byte) 3) {
                contactNumbers.add(val);
            } else if (buffer[offset] == (byte) 4) {
                if (address == null) {
                    address = new Address();
                }
                address.setPobox(val);
            } else if (buffer[offset] == (byte) 6) {
                if (address == null) {
                    address = new Address();
                }
                address.setCity(val);
            } else if (buffer[offset] == (byte) 9) {
                if (address == null) {
                    address = new Address();
                }
                address.setCountry(val);
            } else if (buffer[offset] == (byte) 8) {
                if (address == null) {
                    address = new Address();
                }
                address.setPostCode(val);
            } else if (buffer[offset] == (byte) 7) {
                if (address == null) {
                    address = new Address();
                }
                address.setRegion(val);
            } else if (buffer[offset] == (byte) 5) {
                if (address == null) {
                    address = new Address();
                }
                address.setStreet(val);
            }
            // An unknown tag is still skipped by its length, so the fields after it are read
            // correctly.
            offset += 3 + sel_size;
        }
        // Empty email or phone lists and a missing address are passed to Contact.createFrom as
        // null rather than as empty arrays.
        String[] mailArray = null;
        if (contactEmails.size() != 0) {
            mailArray = (String[]) contactEmails.toArray(new String[contactEmails.size()]);
        }
        String[] phoneArray = null;
        if (contactNumbers.size() != 0) {
            phoneArray = (String[]) contactNumbers.toArray(new String[contactNumbers.size()]);
        }
        Address[] addressArray = null;
        if (address != null) {
            addressArray = new Address[1];
            addressArray[0] = address;
        }
        rl.myContact = Contact.createFrom(alias, mailArray, phoneArray, addressArray);
        data.add(rl);
        return offset;
    }

    /**
     * Turns on each permission whose bit is set (1 SMS, 2 MMS, 4 incoming call, 8 outgoing call).
     * It never clears a permission, so it relies on a freshly built rule object.
     */
    private AntispamRulesListBase applyFlags(byte flags, AntispamRulesListBase rl) {
        if (rl != null) {
            if ((flags & 4) == 4) {
                rl.bAllowInCall = true;
            }
            if ((flags & 2) == 2) {
                rl.bAllowMms = true;
            }
            if ((flags & 8) == 8) {
                rl.bAllowOutCall = true;
            }
            if ((flags & 1) == 1) {
                rl.bAllowSms = true;
            }
        }
        return rl;
    }

    private AntispamRule wrapRule(AntispamRulesListBase rule) {
        return new AntispamRule(rule);
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static AntispamRulesListManager getInstance(Context context) {
        if (instance == null) {
            instance = new AntispamRulesListManager(context);
        }
        return instance;
    }

    /**
     * Reads the whole file into memory with one read call and parses it. It returns null when the
     * file can't be opened or read, or when the read returns fewer bytes than the channel size.
     */
    private List readFromFile(String filename) {
        List result = null;
        FileInputStream fileInput = null;
        try {
        	LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesListManager.readFromFile() += entering method ...");
            fileInput = this.context2.openFileInput(filename);
            int fileLen = (int) fileInput.getChannel().size();
            byte[] fileBuffer = new byte[fileLen];
            int readCount = fileInput.read(fileBuffer, 0, fileLen);
            if (readCount != fileLen) {
            	LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam, "AntispamRulesListManager.readFromFile() == _readCount != fileLen ");
                result = null;
   				LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesListManager.readFromFile() -= leaving method (null)...");
            }
            else
            {
	            fileInput.close();
   				LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesListManager.readFromFile() -= leaving method ...");
	            // Parsing runs only after the stream is closed, so a parse error cannot leave the
	            // file open; the finally block closes the stream again, and the error from that is
	            // ignored.
	            result = parse(fileBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamRulesListManager.readFromFile() == A IOException was thrown");
            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamRulesListManager.readFromFile() == IOException:message = " + e.getMessage());
            LogHelper.getInstance().logEvent(2, LogConstants.maskError, LogConstants.flagAntispam, "AntispamRulesListManager.readFromFile() == IOException:stackTrace = " + LogHelper.FormatStackTrace(e.getStackTrace()));
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Dispatches each record on its leading type byte and collects the parsed rules. It returns
     * null for a null or empty buffer.
     */
    private List parse(byte[] buffIn) {
        List myData = null;
        if (buffIn != null && buffIn.length >= 1) {
        	LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesListManager.parse() += entering method ...");
            myData = new ArrayList();
            int offset = 0;
            while (offset < buffIn.length) {
                if (buffIn[offset] == (byte) 0) {
                    offset = readUriRule(buffIn, offset + 1, myData);
                } else if (buffIn[offset] != (byte) 1) {
                    break;
                } else {
                    offset = readContactRule(buffIn, offset + 1, myData);
                }
            }
        	LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam, "AntispamRulesListManager.parse() += leaving method ...");
        }
        return myData;
    }

    /**
     * Writes the permission flag byte for one rule and reports whether the write succeeded.
     */
    private boolean writeRule(AntispamRule contact) {
        try {
            this.outputStream.write(buildFlags(contact));
            return true;
        } catch (Exception e) {
            if (LogFile.debugLogging) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Appends a wrapped AntispamRule to m_Rules for each record that parse produced. It returns
     * true only if at least one record was parsed, which is how setReady decides whether to try
     * the older format.
     */
    private boolean loadRules(List m_Rules) {
        boolean ret = false;
        try {
            List data = readFromFile("RulesList.lst");
            if (data == null || data.isEmpty()) {
                ret = false;
            } else {
                for (AntispamRulesListBase rule : (List<AntispamRulesListBase>) data) {
                    m_Rules.add(wrapRule(rule));
                }
                ret = true;
            }
        } catch (Exception e) {
            if (LogFile.debugLogging) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Packs the four permissions into the bit layout that applyFlags reads back. For example,
     * incoming calls plus SMS gives 4 | 1 = 5.
     */
    private byte buildFlags(AntispamRule contact) {
        byte flag = (byte) 0;
        if (contact.isAllowInCall()) {
            flag = (byte) (0 | 4);
        }
        if (contact.isAllowMms()) {
            flag = (byte) (flag | 2);
        }
        if (contact.isAllowOutCall()) {
            flag = (byte) (flag | 8);
        }
        if (contact.isAllowSms()) {
            return (byte) (flag | 1);
        }
        return flag;
    }

    /**
     * Parses a type-0 record: a flag byte, then a short length and the text of a contact URI. It
     * resolves the URI through Contact.createFrom and returns the offset after the URI text, or -1
     * or -2 on the same conditions as readContactRule.
     */
    private int readUriRule(byte[] buffer, int offset, List data) {
        if (buffer == null) {
            return -1;
        }
        if (offset < 0 || offset >= buffer.length) {
            return -2;
        }
        AntispamRulesListData rl = new AntispamRulesListData();
        rl = (AntispamRulesListData) applyFlags2(buffer[offset], rl);
        offset++;
        short length = readShort(buffer, offset);
        rl.myContact = Contact.createFrom(this.context2, Uri.parse(new String(buffer, offset + 2, length)));
        // A URI that no longer resolves to a contact is skipped, but its bytes are still consumed
        // so parsing goes on with the next record.
        if (rl.myContact != null) {
            data.add(rl);
        }
        return offset + 2 + length;
    }

    /**
     * Uses the same bit layout as applyFlags; it is used for the records that parse reads.
     */
    private AntispamRulesListBase applyFlags2(byte flags, AntispamRulesListBase rl) {
        if (rl != null) {
            if ((flags & 4) == 4) {
                rl.bAllowInCall = true;
            }
            if ((flags & 2) == 2) {
                rl.bAllowMms = true;
            }
            if ((flags & 8) == 8) {
                rl.bAllowOutCall = true;
            }
            if ((flags & 1) == 1) {
                rl.bAllowSms = true;
            }
        }
        return rl;
    }

    /**
     * Writes a rule's selections in the layout that readEntries reads. An empty list writes
     * nothing and still returns true; any exception returns false.
     */
    private boolean writeEntries(List selections) {
        boolean result = false;
        try {
            if (selections.size() != 0) {
                // If the first pair carries -120, only that pair's address string is written, as
                // 'o' (111), one byte, a short length and the bytes. Otherwise every pair's number
                // is written as a short after 'p' (112) and a count byte.
                if (((Integer) ((ObjectPair) selections.get(0)).first).intValue() == -120) {
                    this.outputStream.write(111);
                    this.outputStream.write((byte) 1);
                    byte[] addr = ((String) ((ObjectPair) selections.get(0)).second).getBytes();
                    short len = (short) addr.length;
                    this.outputStream.write(shortToBytes(len));
                    this.outputStream.write(addr);
                } else {
                    this.outputStream.write(112);
                    this.outputStream.write((byte) selections.size());
                    for (ObjectPair selection : (List<ObjectPair>) selections) {
                        this.outputStream.write(shortToBytes(((Integer) selection.first).shortValue()));
                    }
                }
            }
            result = true;
        } catch (Exception e3) {
        }
        return result;
    }

    /**
     * Saves every rule to the file in the older record layout. It returns true only if all writes
     * succeed, so an empty rule list still rewrites the file but returns false.
     */
    @Override
    public boolean isReady() {
        boolean ret = false;
        try {
            // Mode 0 opens the file privately and overwrites it, so the file always holds just the
            // current list.
            this.outputStream = this.context2.openFileOutput("RulesList.lst", 0);
            for (int i = 0; i < this.rules.size(); i++) {
                // Writing stops at the first rule that fails, and the file is left with the
                // records written before it.
                if (!writeEntries(((AntispamRule) this.rules.get(i)).getSelections()) || !writeRule((AntispamRule) this.rules.get(i))) {
                    ret = false;
                    break;
                }
                ret = writeContact(((AntispamRule) this.rules.get(i)).getContact());
                if (!ret) {
                    break;
                }
            }
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e2) {
            if (LogFile.debugLogging) {
                e2.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean setReady(boolean reload) {
        boolean ret;
        if (load()) {
            int nextSelStart;
            ret = false;
            List tmp3 = new ArrayList();
            // loadRules reads the file again on its own; the fallback below walks the buffer that
            // load filled.
            if (loadRules(tmp3)) {
                ret = true;
            } else {
                // fall back to the older entry format
                nextSelStart = 0;
                // Older format: each record is selections, a flag byte, then a contact read by
                // readEntry. A contact deleted from the phone is skipped; an unreadable record ends
                // the loop.
                while (nextSelStart != -1 && nextSelStart < this.buffer.length) {
                    ArrayList selections = new ArrayList();
                    nextSelStart = readEntries(nextSelStart, selections);
                    if (nextSelStart == -1) {
                        break;
                    }
                    AntispamRulesListData rule = new AntispamRulesListData();
                    nextSelStart = applyFlagsAt(nextSelStart, rule);
                    // readEntry gives the next offset, or -1 on failure, paired with the contact
                    // or null.
                    ObjectPair info = readEntry(nextSelStart);
                    nextSelStart = ((Integer) info.first).intValue();
                    if (nextSelStart == -1) {
                        break;
                    }
                    if (info.second != null) {
                        tmp3.add(new AntispamRule((Contact) info.second, selections, rule));
                        ret = true;
                    }
                    // Steps past one more byte after each record before reading the next one.
                    nextSelStart++;
                }
            }
            if (reload) {
                if (ret) {
                    this.rules.clear();
                    this.rules.addAll(tmp3);
                }
            } else if (ret) {
                this.rules.addAll(tmp3);
            }
            // The loaded buffer is released on every path that got past load, whether or not any
            // rule was found.
            release();
            return ret;
        }
        ret = false;
        return ret;
    }

    @Override
    public List getItems() {
        Collections.sort(this.rules, new AntispamRuleComparator(this));
        return this.rules;
    }

    @Override
    public void reload() {
        this.rules.clear();
    }
}
