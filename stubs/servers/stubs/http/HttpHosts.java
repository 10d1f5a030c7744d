/*
 * The listener the stand-ins of the plain-HTTP servers share, for tests only: the update server
 * (update.example) and the version-check service (versioncheck.example) both take port 80, and the
 * hosts file points both names at 127.0.0.1. One HttpServer on 127.0.0.1:80 hands each request to
 * the stand-in of the host named in its Host header, so both can run at once.
 */
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class HttpHosts implements HttpHandler
{
	private static HttpServer theServer;
	private static final Map<String, HttpHandler> theHosts = new HashMap<String, HttpHandler>();

	/** Starts serving a host name, and the listener with the first one. */
	public static synchronized void serve(String host, HttpHandler handler) throws IOException
	{
		if (theServer == null)
		{
			theServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			theServer.createContext("/", new HttpHosts());
			theServer.start();
		}
		theHosts.put(host, handler);
	}

	/** Stops serving a host name, and the listener with the last one. */
	public static synchronized void stop(String host)
	{
		theHosts.remove(host);
		if (theHosts.isEmpty() && theServer != null)
		{
			theServer.stop(0);
			theServer = null;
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
			handler = theHosts.get(host);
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
