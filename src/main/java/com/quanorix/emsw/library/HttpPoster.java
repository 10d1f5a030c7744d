/*
 * Sends one request body to a URL and reports whether the server answered 200. The constructor
 * opens the connection; for HTTPS it installs a TLS socket factory using the default trust
 * managers and a hostname verifier that defers to the platform default. Callers set timeouts
 * before post. Because post disconnects in its finally block, each instance is good for a single
 * post, and a retry needs a new HttpPoster.
 */
package com.quanorix.emsw.library;

import android.util.Log;

import com.quanorix.emsw.LogFile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpPoster implements HostnameVerifier {
	private URLConnection urlConnection = null;

	public HttpPoster(String urlStr) {

		try {
			URL url = new URL(urlStr);
			urlConnection = url.openConnection();

			if (urlConnection instanceof HttpsURLConnection) {
				try {
					// If TLS setup throws here, the connection keeps its default socket factory,
					// but the hostname verifier below is still installed.
					SSLContext sc = SSLContext.getInstance("TLS");
					// default trust managers: the server certificate is validated
					sc.init(null, null, new SecureRandom());
					((HttpsURLConnection)urlConnection).setSSLSocketFactory(sc.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}

				((HttpsURLConnection)urlConnection).setHostnameVerifier(this);
			}
		} catch (IOException e) {
			// On a bad URL or open failure urlConnection stays null; post then fails inside its
			// try and returns false.
			e.printStackTrace();
		}
	}

	@Override
	public boolean verify(String s, SSLSession sslSession) {
		// Delegating to the platform default means host checks behave as they would with no custom
		// verifier.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
	}

	public void disconnect3() {
		if (urlConnection != null) {
			((HttpURLConnection)urlConnection).disconnect();
		}
	}

	/**
	 * Requires the connection from the constructor; the same millisecond value bounds both
	 * connecting and each read.
	 */
	public void setTimeout(int newTimeout) {
		urlConnection.setConnectTimeout(newTimeout);
		urlConnection.setReadTimeout(newTimeout);

	}

	public boolean post(String xml) {
		DataOutputStream printWriter = null;
		try {
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			printWriter = new DataOutputStream(urlConnection.getOutputStream());
			// getBytes encodes with the platform default charset.
			printWriter.write(xml.getBytes());
			printWriter.flush();

			// Reading the status code completes the exchange; only exactly 200 counts as success,
			// so 201 or 204 return false.
			int responseCode = ((HttpURLConnection)urlConnection).getResponseCode();
			return responseCode == 200;

		} catch(SocketTimeoutException sex) {
			if (LogFile.debugLogging) {
				Log.d("Ems", "SocketTimeoutException " + sex.getMessage());
			}
		} catch(Exception ex) {
			if (LogFile.debugLogging) {
				Log.d("Ems", "Exception " + ex.getMessage());
			}
		} finally {
			if (printWriter != null) {
				try {
					printWriter.close();
				} catch (IOException e) {
					if (LogFile.debugLogging) {
						e.printStackTrace();
					}
				}
			}
			// Runs on success and on failure, which is why the connection cannot be reused after
			// post.
			disconnect3();
		}
		return false;
	}
}
