/*
 * Sends a prepared request string as an HTTPS POST to the server list and returns the raw bytes of
 * the first complete answer; it can also probe whether any server answers. The constructor builds
 * a TLS context on SystemTrustManager and installs it as the process-wide default socket factory.
 * Each connection also gets SystemHostnameVerifier. Callers pass the bytes from exchangeData to
 * parseState to get an ActivationState. isServerReachable depends on that constructor step having
 * succeeded.
 */
package com.quanorix.emsw.activation.core;

import android.os.Environment;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class ActivationClient
{
	/**
	 * Entries are tried in array order, and a failure on one entry moves on to the next, so the
	 * order sets priority.
	 */
	static final String	SERVER_URLS[]	= new String[] { "https://register.example/rscap", "https://register.example/rscap", "https://register.example/rscap",
			"https://register.example/rscap"										};

	/**
	 * Sent unchanged as the POST body; set once in the constructor and reused on every attempt.
	 */
	private String				requestData		= "";

	public ActivationClient(String data)
	{
		requestData = data;

		try
		{
			trustManagers = new TrustManager[] { new SystemTrustManager(this) };
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());
			// This changes the default factory for every HttpsURLConnection in the process, not
			// only this client's. If any step here throws, sslContext stays null and
			// isServerReachable reports false.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		catch (Exception exc)
		{
			if (LogFile.debugLogging)
			{
				exc.printStackTrace();
			}
		}
	}

	public ActivationState parseState(byte[] data)
	{
		return new ActivationState(data);
	}

	public byte[] exchangeData()
	{
		if (LogFile.debugLogging)
		{
			// In debug builds the outgoing request text is dumped to external storage before
			// anything is sent.
			Tools.writeTextToFile(requestData, Environment.getExternalStorageDirectory() + "/dump_request.txt");
		}

		LogHelper.getInstance().logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault,
				"Activator.exchangeData() += entering method...");
		DataOutputStream output = null;
		DataInputStream input = null;
		HttpsURLConnection con = null;
		byte[] result = null;

		// A failed attempt is logged and the loop moves to the next URL; the first full response
		// ends the loop.
		for (int i = 0; i < SERVER_URLS.length; i++)
		{
			try
			{
				LogHelper.getInstance().logEvent(32, LogConstants.levelInfo, LogConstants.flagDefault,
						"Activator.exchangeData() == connecting to server: " + SERVER_URLS[i]);
				URL url = new URL(SERVER_URLS[i]);
				con = (HttpsURLConnection) url.openConnection();
				con.setHostnameVerifier(hostnameVerifier);
				con.setDoInput(true);
				con.setDoOutput(true);
				// Only the connect timeout is set; reads have no timeout here.
				con.setConnectTimeout(60000);

				// send HTTP POST request

				output = new DataOutputStream(con.getOutputStream());
				// getBytes() with no argument uses the platform default charset.
				output.write(requestData.getBytes());
				output.flush();

				// receive answer

				int bytesRead;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				input = new DataInputStream(con.getInputStream());

				// Reads in 512-byte chunks until read returns -1 at end of stream, so the whole
				// body is collected before returning.
				while (true)
				{
					bytesRead = input.read(buffer, 0, buffer.length);

					if (bytesRead == -1)
					{
						break;
					}

					baos.write(buffer, 0, bytesRead);
				}

				LogHelper.getInstance().logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault,
						"Activator.exchangeData() == communication with the server was successfull");
				LogHelper.getInstance().logEvent(32, LogConstants.levelDefault, LogConstants.flagDefault,
						"Activator.exchangeData() += entering method...");

				if (baos != null)
				{
					result = baos.toByteArray();
				}
				// Leaving here means the later URLs are never contacted once one server has
				// answered.
				break;

			}
			catch (MalformedURLException exc)
			{
				LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
						"Activator.exchangeData() == An MalformedURLException was thrown");
			}
			catch (IOException exc)
			{
				LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
						"Activator.exchangeData() == An IOException was thrown");
			}
			catch (Exception exc)
			{
				LogHelper.getInstance().logEvent(32, LogConstants.levelWarning, LogConstants.flagDefault,
						"Activator.exchangeData() == An Exception was thrown");
			}
			finally
			{
				// Runs after every attempt, successful or not, so each connection is released
				// before the next URL is tried.
				if (output != null)
				{
					try
					{
						output.close();
					}
					catch (IOException e)
					{
						if (LogFile.debugLogging)
						{
							e.printStackTrace();
						}
					}
				}

				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (IOException e)
					{
						if (LogFile.debugLogging)
						{
							e.printStackTrace();
						}
					}
				}

				if (con != null)
				{
					con.disconnect();
				}
			}
		}

		// Null when every URL failed; an empty array when a server answered with no body.
		return result;
	}

	static final HostnameVerifier	hostnameVerifier	= new SystemHostnameVerifier();

	TrustManager					trustManagers[];
	SSLContext						sslContext			= null;

	/**
	 * Returns true at the first URL that answers HTTP 200. Other status codes or I/O errors move
	 * on to the next URL, and false comes back when none succeeds.
	 */
	public boolean isServerReachable()
	{
		if (sslContext == null)
		{
			return false;
		}

		for (int i = 0; i < SERVER_URLS.length; i++)
		{
			try
			{
				URL url = new URL(SERVER_URLS[i]);

				HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				con.setConnectTimeout(30000);
				con.setHostnameVerifier(hostnameVerifier);
				// getResponseCode sends the request itself; with no output set it is a plain GET.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					return true;
				}
			}
			catch (MalformedURLException e)
			{
				if (LogFile.debugLogging)
				{
					e.getMessage();
				}
			}
			catch (IOException e)
			{
				if (LogFile.debugLogging)
				{
					e.getMessage();
				}
			}
		}

		return false;
	}
}
