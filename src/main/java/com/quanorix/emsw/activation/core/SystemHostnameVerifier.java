/*
 * Hostname check that delegates each call to whatever default verifier HttpsURLConnection holds at
 * the moment of the call.
 */
package com.quanorix.emsw.activation.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class SystemHostnameVerifier implements HostnameVerifier
{
	public boolean verify(String host, SSLSession session)
	{
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}
}
