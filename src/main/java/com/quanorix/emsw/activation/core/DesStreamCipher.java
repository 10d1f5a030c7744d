/*
 * Encrypts and decrypts byte streams with DES using a key derived from a string. The constructor
 * builds one cipher for each direction. encrypt wraps the caller's output in a CipherOutputStream,
 * and decrypt wraps the caller's input in a CipherInputStream. Both copy through one 1024-byte
 * buffer held by the instance, so an instance must not be used from two threads at once.
 * decryptToBytes collects the plaintext in memory. Setup errors are printed and I/O errors are
 * logged rather than thrown, so callers see no exception from either.
 */
package com.quanorix.emsw.activation.core;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesStreamCipher
{
	/**
	 * Both stay null if the constructor caught an exception; any later encrypt or decrypt then
	 * works with a null cipher.
	 */
	Cipher	encryptCipher;
	Cipher	decryptCipher;

	// Buffer used to transport the bytes from one stream to another
	byte[]	buffer	= new byte[1024];

	/**
	 * DESKeySpec uses the first 8 bytes of the UTF-8 key and rejects keys shorter than 8 bytes.
	 * Example: a 10-character ASCII key uses its first 8 characters, while a 5-character key fails
	 * with InvalidKeyException.
	 */
	DesStreamCipher(String key)
	{
		LogHelper.getInstance().logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault,
				"DesIO.DesIO() += entering constructor...");

		try
		{
			// Create the keys
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey desKey = keyFactory.generateSecret(desKeySpec);

			// Create the ciphers
			encryptCipher = Cipher.getInstance("DES");
			// The bare "DES" name leaves mode and padding to the provider's defaults, so data must
			// be decrypted by the same provider configuration that encrypted it.
			decryptCipher = Cipher.getInstance("DES");
			encryptCipher.init(Cipher.ENCRYPT_MODE, desKey);
			decryptCipher.init(Cipher.DECRYPT_MODE, desKey);

			LogHelper.getInstance().logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault,
					"DesIO.DesIO() -= leaving constructor...");
		}
		catch (NoSuchPaddingException e)
		{
			// Each failure is only printed; the object is still created with its ciphers unset.
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public void encrypt(InputStream inputStream, OutputStream outputStream)
	{
		try
		{
			LogHelper.getInstance()
					.logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault, "DesIO.encrypt() += entering method...");

			// Bytes written to out will be encrypted
			outputStream = new CipherOutputStream(outputStream, encryptCipher);

			// Read in the cleartext bytes and write to out to encrypt
			int numberOfBytesRead;
			// Copies until read returns -1; a read of 0 bytes simply writes nothing.
			while ((numberOfBytesRead = inputStream.read(buffer)) >= 0)
			{
				outputStream.write(buffer, 0, numberOfBytesRead);
			}
			// Closing the CipherOutputStream writes the final padded block and also closes the
			// caller's stream, so the caller cannot write to it afterwards.
			outputStream.close();

			LogHelper.getInstance()
					.logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault, "DesIO.encrypt() -= leaving method...");

		}
		catch (IOException e)
		{
			LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
					"DesIO.encrypt() == An IOException was thrown");
			LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
					"DesIO.encrypt() == IOException:message = " + e.getMessage());
			LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
					"DesIO.encrypt() == IOException:stackTrace = " + LogHelper.FormatStackTrace(e.getStackTrace()));
		}
	}

	/**
	 * Wraps the array in a stream so the stream version does the work, including closing out.
	 */
	public void encrypt(byte[] input, OutputStream out)
	{
		InputStream bis = new ByteArrayInputStream(input);
		encrypt(bis, out);
	}

	/**
	 * On an I/O error the returned array holds whatever was decrypted before the failure, possibly
	 * nothing.
	 */
	public byte[] decryptToBytes(InputStream input)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		decrypt(input, baos);
		return baos.toByteArray();
	}

	public void decrypt(InputStream input, OutputStream output)
	{
		try
		{
			LogHelper.getInstance()
					.logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault, "DesIO.decrypt() += entering method...");
			// Decrypts while reading; padding is removed when the wrapped stream reaches its end.
			input = new CipherInputStream(input, decryptCipher);
			int numberOfBytesRead;
			while ((numberOfBytesRead = input.read(buffer)) >= 0)
			{
				output.write(buffer, 0, numberOfBytesRead);
			}

			// Closes the caller's output stream; the input stream is left open.
			output.close();

			LogHelper.getInstance()
					.logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault, "DesIO.decrypt() -= leaving method...");
		}
		catch (IOException e)
		{
			LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
					"DesIO.decrypt() == An IOException was thrown");
			LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
					"DesIO.decrypt() == IOException:message = " + e.getMessage());
			LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
					"DesIO.decrypt() == IOException:stackTrace = " + LogHelper.FormatStackTrace(e.getStackTrace()));
		}
	}
}
