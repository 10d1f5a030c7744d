/*
 * Reads and writes a list of IdentityBase records in a file kept in the app's private storage.
 * loadRecipients reads the file line by line, turns each line into a record with
 * DeviceIdentity.parse and keeps only the lines that parse to non-null. saveRecipients replaces
 * the whole file by letting each record write itself to the stream. Both methods log failures
 * through LogHelper and close their stream in a finally block; a failed load returns null and a
 * failed save returns false.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.Context;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SimCardFileIO implements RecipientStore {

  /**
   * Used only to open files by name inside the app's private files directory.
   */
  final Context context;

  public SimCardFileIO(Context context) {
    this.context = context;
  }

  @Override
  public List loadRecipients(String file) {
    FileInputStream fin = null;
    DataInputStream in = null;
    BufferedReader br = null;
    try {
      if (LogFile.debugLogging) Log.i("Ems","Reading SIM cards from file");
      List list = new ArrayList();
      // openFileInput throws FileNotFoundException when the file has never been saved; that case
      // is logged below and the method returns null.
      fin = context.openFileInput(file);
      in = new DataInputStream(fin);
      br = new BufferedReader(new InputStreamReader(in));
      String strLine;
      // readLine strips the line terminator and returns null at end of file, which ends the loop.
      while ((strLine = br.readLine()) != null) {
        IdentityBase sc = DeviceIdentity.parse(strLine);
        // Lines that DeviceIdentity.parse maps to null are skipped, so an existing empty file
        // gives an empty list, not null.
        if (sc != null) {
          list.add(sc);
        }
      }
      if (LogFile.debugLogging) Log.i("Ems","There were " + String.valueOf(list.size()) + " SIM cards readed");
      return list;
    } catch (FileNotFoundException e) {//File not found, probably no SIM cards available
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SimCardFileIO.readFile().catch+=" + e.getMessage());
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SimCardFileIO.readFile().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
      if (LogFile.debugLogging) Log.d("EMS_ANTITHEFT", String.valueOf(e.getMessage()));
    } catch (IOException e) {
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SimCardFileIO.readFile().catch+=" + e.getMessage());
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SimCardFileIO.readFile().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
      if (LogFile.debugLogging) Log.d("EMS_ANTITHEFT", String.valueOf(e.getMessage()));
      if (LogFile.debugLogging) e.printStackTrace();
    } finally {
      // Closing the outermost BufferedReader also closes the InputStreamReader, DataInputStream
      // and FileInputStream it wraps.
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          if (LogFile.debugLogging) e.printStackTrace();
        }
      }
    }
    // Reached only after one of the catch blocks has run.
    return null;
  }

  @Override
  public boolean saveRecipients(String file, List recipients) {
    // Store the SIM cards in the file.
    if (LogFile.debugLogging) Log.i("Ems","Storing a total count of " + String.valueOf(recipients.size()) + " SIM cards");
    FileOutputStream out = null;
    try {
      // Storing overwrites old values, it does not merge them.
      out = context.openFileOutput(file, Context.MODE_PRIVATE);
      // Every element must be an IdentityBase; any other type raises ClassCastException, which
      // this method does not catch.
      for (int k = 0; k < recipients.size(); k++) {
        ((IdentityBase) recipients.get(k)).writeTo(out);
      }
      // The finally block still closes the stream before true is returned.
      return true;
    } catch (FileNotFoundException e) {
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SimCardFileIO.readFile().catch+=" + e.getMessage());
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SimCardFileIO.readFile().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
      if (LogFile.debugLogging) Log.d("EMS_ANTITHEFT", String.valueOf(e.getMessage()));
    } finally {
      // out stays null when openFileOutput failed, so there is nothing to close.
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          if (LogFile.debugLogging) e.printStackTrace();
        }
      }
    }
    // Reached only when opening the file for writing failed.
    return false;
  }
}
