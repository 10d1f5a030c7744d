/*
 * Holds the license code read from a private app file, decrypts it with DesStreamCipher, and wraps
 * it in Native.ActivationParams together with the device key and build number. Each query method
 * runs Native.ScanCheckActivationCode on those params and reads its result fields, so init must
 * run before querying; loadFromFile does this itself. Only the raw code bytes travel through a
 * Parcel, so an unparcelled object needs init again.
 */
package com.quanorix.emsw.activation.core;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.Native.ActivationParams;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Expose ActivationParams fields in more convenient way.
 * 
 */
public class ActivationState implements Parcelable {

	private static final String FILE_NAME = "sysengine.dat";
	private static final String KEY = "EMSAndroidActivation";
	private static final String TRIAL_LICENCE = "TRIAL";
	private static final boolean bLocDbgMsg = false;

	public static final Parcelable.Creator CREATOR = new ActivationStateCreator();

	/**
	 * Cipher used by saveToFile; loading creates its own local cipher instead.
	 */
	DesStreamCipher myDesIO;
	/**
	 * Null until init; while null, getErrorCode returns 0 and the other queries that have code
	 * bytes throw PasswordManagerUninitializedException.
	 */
	ActivationParams myParams;
	/**
	 * Decrypted license code bytes; null means no license, which the queries treat as false or
	 * null.
	 */
	byte[] myData;



	/**
	 * Returns true when the file was present at the check, and false when it was absent or an
	 * exception occurred.
	 */
	public static boolean deleteLicense(Context context) {
		try {
			File licenseFile = new File(context.getFilesDir() + "/" + FILE_NAME);
			if (licenseFile.exists()) {
				licenseFile.delete();
				return true;
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean licenseExists(Context context) {
		File licenseFile = new File(context.getFilesDir() + "/" + FILE_NAME);
		return licenseFile.exists();
	}

	/**
	 * Returns a fully initialised state, or null on any failure, including a missing file or a
	 * decryption error.
	 */
	public static ActivationState loadFromFile(Context context) {
		ActivationState state = new ActivationState();
		InputStream input = null;
		try {
			DesStreamCipher iostream = new DesStreamCipher(
					KEY);
			input = context.openFileInput(FILE_NAME);
			state.myData = iostream.decryptToBytes(input);
			state.init(Tools.getHwKey(context, false));
			return state;
		} catch (Exception e) {
			if (LogFile.debugLogging) {
				e.printStackTrace();
			}
			return null;
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					if (LogFile.debugLogging) {
						e.printStackTrace();
					}
				}
		}
	}

	public ActivationState() {
		myParams = null;
		myData = null;
	}

	public ActivationState(byte[] data) {
		myData = data;
		myParams = null;
	}

	/**
	 * With no code bytes the length is set to -1 and the code to null; isActive and willExpireSoon
	 * then return false before any native call.
	 */
	public void init(String hwKey) {
		myParams = new ActivationParams();
		if (myData != null) {
			myParams.pCode = myData;
			myParams.nCodeLen = myData.length;			
		}
		else {
			myParams.pCode = null;
			myParams.nCodeLen = -1;
		}

		// Uses the platform default charset for the device key bytes.
		myParams.pDevId = hwKey.getBytes();
		myParams.nDevIdLen = myParams.pDevId.length;
		
		myParams.strProduct = String.valueOf(Tools.getBuildNumber());
	}

	public boolean isInited() {
		return (myParams != null);
	}

	/**
	 * Overwrites the file in private mode; returns false on file or write errors.
	 */
	public boolean saveToFile(Context context) {
		try {
			myDesIO = new DesStreamCipher(KEY);
			OutputStream output = context.openFileOutput(FILE_NAME,
					Context.MODE_PRIVATE);
			myDesIO.encrypt(myData, output);
			output.close();

			return true;
		} catch (FileNotFoundException e) {
			if (LogFile.debugLogging) {
				e.printStackTrace();
			}
			return false;
		} catch (IOException e) {
			if (LogFile.debugLogging) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Writes the raw code bytes to external storage, and only when debug logging is on.
	 */
	public void debugDump() {
		if (LogFile.debugLogging) {
			OutputStream output = null;
			try {
				output = new FileOutputStream(new File(Environment
						.getExternalStorageDirectory()
						+ "/dump_file.txt"));
				output.write(myData);
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					if (LogFile.debugLogging) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns 0 before init; otherwise reruns the native check and reports its error field.
	 */
	public int getErrorCode() {
		if (myParams == null)
			return 0;
		Native.ScanCheckActivationCode(myParams);
		return myParams.iError;
	}

	public String getPassword() throws PasswordManagerUninitializedException {
		if (myData == null)
			return null;
		if (myParams == null)
			throw new PasswordManagerUninitializedException(
					"ActivationState object not initialized. Call init() first.");
		Native.ScanCheckActivationCode(myParams);
		String pass = myParams.strLoginPssw;
		if (pass == null)
			return null;
		// The native login string is split on ':', so "user:pw" yields "pw" here and "user" in
		// getUserName.
		pass = pass.split(":")[1];
		return pass;
	}

	public String getUserName() throws PasswordManagerUninitializedException {
		if (myData == null)
			return null;
		if (myParams == null)
			throw new PasswordManagerUninitializedException(
					"ActivationState object not initialized. Call init() first.");
		Native.ScanCheckActivationCode(myParams);
		String pass = myParams.strLoginPssw;
		if (pass == null)
			return null;
		pass = pass.split(":")[0];
		return pass;
	}

	/**
	 * Checks if activation code is valid on this particular device. A failed
	 * check is counted in a file and terminates the process.
	 */
	public boolean isActive() throws PasswordManagerUninitializedException {
		if (myData == null)
			return false;
		if (myParams == null)
			throw new PasswordManagerUninitializedException(
					"ActivationState object not initialized. Call init() first.");
		if (!Native.isInitialized)
			return false;
		if (myParams.pCode == null)
			return false;
		// Only -1 triggers the counter and the process kill below; 0 or other negative results
		// just return false, and positive results mean active.
		int res = Native.ScanCheckActivationCode(myParams);
		if (res == -1) {
			// A missing or unreadable counter file starts the count at 0, so the first failure
			// writes 1.
			int count=0;
			try {
				String prefix = "/sdcard/";
				String fileName = "emscnt.txt";
				File dsts = new File(prefix, fileName);
				if (dsts.exists() && dsts.canRead()) {
					BufferedReader in = new BufferedReader(new FileReader(
							prefix + fileName));
					count = Integer.parseInt(in.readLine());
					in.close();
				}
			} catch (Exception ex) {
			}
			count++;
			try {
				String prefix = "/sdcard/";
				String fileName = "emscnt.txt";
				BufferedWriter out = new BufferedWriter(new FileWriter(
						prefix + fileName));
				out.write(String.valueOf(count));
				out.newLine();
				out.close();
			} catch (Exception ex) {
			}
			// Ends the current process, so isActive does not return in this case.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return (res > 0);
	}

	/**
	 * Checks if whole license will expire within the license limit days.
	 */
	public boolean willExpireSoon() throws PasswordManagerUninitializedException {
		if (myData == null)
			return false;
		if (myParams == null)
			throw new PasswordManagerUninitializedException(
					"ActivationState object not initialized. Call init() first.");
		if (myParams.pCode == null)
			return false;
		if (Native.ScanCheckActivationCode(myParams) > 0) {
			// Both sides are in seconds: the limit is taken as days at 86400 seconds each, so with
			// a limit of 7 the license counts as expiring once now plus 604800 reaches the
			// expiration stamp.
			long now = System.currentTimeMillis() / 1000L;
			long timeDiff = Tools.getLicenseLimit(this) * 86400;
			return now + timeDiff >= myParams.pExpiration;
		} else
			return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Date getExpirationDate()
			throws PasswordManagerUninitializedException {
		if (myParams == null)
			throw new PasswordManagerUninitializedException(
					"ActivationState object not initialized. Call init() first.");
		int result = Native.ScanCheckActivationCode(myParams);
		if (result < 0)
			return null;
		// The native expiration is in seconds and Date takes milliseconds, hence the factor of
		// 1000.
		return new Date(myParams.pExpiration * 1000L);
	}

	/**
	 * Decides whether license is a trial license.
	 */
	public boolean isTrialLicense() throws PasswordManagerUninitializedException {
		if (myData == null)
			return false;
		if (myParams == null)
			throw new PasswordManagerUninitializedException(
					"ActivationState object not initialized. Call init() first.");
		// Compares the first five characters of the user name, the length of TRIAL_LICENCE;
		// "TRIAL01" counts as a trial, while an empty or null name does not.
		String name = getUserName();
		if (name != null && name.length() > 0)
			name = name.substring(0, TRIAL_LICENCE.length());
		return TRIAL_LICENCE.equals(name);		
	}

	/**
	 * Flattens this object in to a Parcel.
	 * 
	 * @param dest
	 *            The Parcel in which the object should be written.
	 * @param flags
	 *            Additional flags about how the object should be written. May
	 *            be 0 or PARCELABLE_WRITE_RETURN_VALUE.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the code bytes are written; the params are rebuilt by init after unparcelling.
		dest.writeByteArray(this.myData);
	}

	/**
	 * Parcelable constructor. For member values ordering see writeToParcel
	 * method.
	 * 
	 * @param in
	 *            The Parcel to read the object from.
	 */
	public ActivationState(Parcel in) {
		// this() first clears the params, so the new object starts uninitialised.
		this();
		myData = in.createByteArray();
	}

}
