/*
 * X509 trust manager that forwards every certificate check to the platform's default X509 trust
 * manager. That manager is looked up once, at construction, from a TrustManagerFactory using the
 * default key store. If none is found, both checks throw CertificateException, so no certificate
 * chain is accepted, and no accepted issuers are reported.
 */
package com.quanorix.emsw.activation.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager implements X509TrustManager
{
	final ActivationClient			owner;
	private final X509TrustManager	platformManager;

	SystemTrustManager(ActivationClient inOwner)
	{
		owner = inOwner;
		platformManager = findPlatformManager();
	}

	// the platform's own certificate checks
	private static X509TrustManager findPlatformManager()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers())
			{
				if (manager instanceof X509TrustManager)
				{
					// The first X509 manager returned by the factory is used; any others are
					// ignored.
					return (X509TrustManager) manager;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
		}
		// Reached when the factory throws or offers no X509 manager; every check then fails.
		return null;
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if (platformManager == null)
		{
			throw new CertificateException("No trust manager available");
		}
		platformManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		if (platformManager == null)
		{
			throw new CertificateException("No trust manager available");
		}
		platformManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		if (platformManager == null)
		{
			return new X509Certificate[] {};
		}
		return platformManager.getAcceptedIssuers();
	}
}
