package com.quanorix.emsw.library;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The application's password, its reminder phrase and the modules it protects, kept in the
 * file PASSWORD_FILE through PasswordData. The password is stored as a salted PBKDF2 hash: the
 * salt and the key in Base64, joined by ':'; an empty hash means no password.
 */
public class PasswordManager
{
	private static final String PASSWORD_FILE = "password.dat";
	private static final int HASH_ROUNDS = 10000;
	private static PasswordManager myInstance = null;

	private final Context myContext;
	private PasswordData myData;

	private PasswordManager(Context context)
	{
		myContext = context.getApplicationContext();
		myData = new PasswordData();
		myData.setPrimaryPassword("");
	}

	/**
	 * Creates and loads the manager on first use; later calls give the same one.
	 */
	public static synchronized PasswordManager initialize(Context context) throws PasswordManagerUninitializedException
	{
		if (myInstance == null)
		{
			if (context == null)
				throw new PasswordManagerUninitializedException();
			myInstance = new PasswordManager(context);
			myInstance.load();
		}
		return myInstance;
	}

	public static PasswordManager getInstance(Context context) throws PasswordManagerUninitializedException
	{
		return initialize(context);
	}

	public static synchronized PasswordManager getInstance() throws PasswordManagerUninitializedException
	{
		if (myInstance == null)
			throw new PasswordManagerUninitializedException();
		return myInstance;
	}

	public void load()
	{
		File file = myContext.getFileStreamPath(PASSWORD_FILE);
		if (!file.exists())
			return;
		try
		{
			FileInputStream in = new FileInputStream(file);
			try
			{
				myData = new PasswordData(in);
			}
			finally
			{
				in.close();
			}
			if (myData.getPrimaryPassword() == null)
				myData.setPrimaryPassword("");
		}
		catch (Exception e)
		{
			LogHelper.getInstance().logEvent(64, LogConstants.levelErrorFlag, LogConstants.flagPassword,
					"PasswordManager.load().catch+=" + e.getMessage());
		}
	}

	public boolean save()
	{
		try
		{
			FileOutputStream out = myContext.openFileOutput(PASSWORD_FILE, Context.MODE_PRIVATE);
			boolean saved;
			try
			{
				saved = myData.save(out);
			}
			finally
			{
				out.close();
			}
			return saved;
		}
		catch (Exception e)
		{
			LogHelper.getInstance().logEvent(64, LogConstants.levelErrorFlag, LogConstants.flagPassword,
					"PasswordManager.save().catch+=" + e.getMessage());
			return false;
		}
	}

	public boolean hasPassword()
	{
		return !Tools.isBlank(myData.getPrimaryPassword());
	}

	public boolean verifyPassword(String password)
	{
		if (!hasPassword() || password == null)
			return false;
		String stored = myData.getPrimaryPassword();
		return stored.equals(hash(password, stored.substring(0, Math.max(0, stored.indexOf(':')))));
	}

	/**
	 * The salt (Base64) and the password's PBKDF2 key, as stored; null when it can't be computed.
	 */
	private static String hash(String password, String salt)
	{
		try
		{
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), HASH_ROUNDS, 160);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return salt + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A module that is not protected, or no password at all, lets anything through.
	 */
	public boolean checkPassword(ProtectionModule module, String password)
	{
		if (!hasPassword() || !isProtected(module))
			return true;
		return verifyPassword(password);
	}

	public void setPassword(String password)
	{
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		String hash = hash(password, Base64.encodeToString(salt, Base64.NO_WRAP));
		if (hash == null)
			throw new IllegalStateException("The password could not be hashed.");
		myData.setPrimaryPassword(hash);
	}

	public void clearPassword()
	{
		myData.setPrimaryPassword("");
	}

	/**
	 * Removes the password and stores that at once.
	 */
	public boolean resetPassword()
	{
		clearPassword();
		return save();
	}

	public void deletePassword()
	{
		resetPassword();
	}

	/** The reminder phrase. */
	public String getReminderPhrase()
	{
		return myData.getSecondaryPassword();
	}

	public void setReminderPhrase(String reminderPhrase)
	{
		myData.setSecondaryPassword(reminderPhrase);
	}

	public boolean isProtected(ProtectionModule module)
	{
		return myData.isModuleProtected(module);
	}

	public void setProtected(ProtectionModule module, boolean protect)
	{
		myData.setModuleProtected(module, protect);
	}
}
