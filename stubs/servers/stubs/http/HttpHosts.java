/*
 * The listeners the stand-ins of the servers share, for tests only: the update server
 * (update.example) takes port 80; the version-check service (versioncheck.example), the licence
 * server (register.example) and the support server (suppreq.vendor.example) take port 443; the
 * hosts file points all names at 127.0.0.1. One HttpServer on 127.0.0.1:80 and one HttpsServer on
 * 127.0.0.1:443 hand each request to the stand-in of the host named in its Host header, so all
 * can run at once. The HTTPS key and certificate are in the keystore named by
 * javax.net.ssl.trustStore, which the build makes with keytool and which also makes the JVM trust it.
 */
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HttpHosts implements HttpHandler
{
	private static HttpServer theServer;
	private static HttpsServer theSecureServer;
	private static final Map<String, HttpHandler> theHosts = new HashMap<String, HttpHandler>();
	private static final Map<String, HttpHandler> theSecureHosts = new HashMap<String, HttpHandler>();

	private final Map<String, HttpHandler> myHosts;

	private HttpHosts(Map<String, HttpHandler> hosts)
	{
		myHosts = hosts;
	}

	/** Starts serving a host name, and the listener with the first one. */
	public static synchronized void serve(String host, HttpHandler handler) throws IOException
	{
		if (theServer == null)
		{
			theServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			theServer.createContext("/", new HttpHosts(theHosts));
			theServer.start();
		}
		theHosts.put(host, handler);
	}

	/** Starts serving a host name over HTTPS, and the HTTPS listener with the first one. */
	public static synchronized void serveSecure(String host, HttpHandler handler) throws IOException
	{
		if (theSecureServer == null)
		{
			try
			{
				char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
				try
				{
					keyStore.load(in, password);
				}
				finally
				{
					in.close();
				}
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(keyStore, password);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keys.getKeyManagers(), null, null);
				theSecureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				theSecureServer.setHttpsConfigurator(new HttpsConfigurator(context));
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException(e);
			}
			theSecureServer.createContext("/", new HttpHosts(theSecureHosts));
			theSecureServer.start();
		}
		theSecureHosts.put(host, handler);
	}

	/** Stops serving a host name, and a listener with its last one. */
	public static synchronized void stop(String host)
	{
		theHosts.remove(host);
		if (theHosts.isEmpty() && theServer != null)
		{
			theServer.stop(0);
			theServer = null;
		}
		theSecureHosts.remove(host);
		if (theSecureHosts.isEmpty() && theSecureServer != null)
		{
			theSecureServer.stop(0);
			theSecureServer = null;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host != null && host.indexOf(':') > 0)
			host = host.substring(0, host.indexOf(':'));
		HttpHandler handler;
		synchronized (HttpHosts.class)
		{
			handler = myHosts.get(host);
		}
		if (handler != null)
		{
			handler.handle(exchange);
		}
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}
}
