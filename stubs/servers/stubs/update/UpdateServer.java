/*
 * Stand-in for the virus-database update server (update.example, plain HTTP on port 80 through
 * stubs.http.HttpHosts), for tests only. It serves the files under a data directory: the metafile update.ver to anyone, every other
 * file (the signature database) only to a request that carries an HTTP Basic login with a user
 * name; without one it answers 401 with "Authorization Required" in the body. It holds no licence
 * list, so it checks no more than that. The data it ships with is stubs/servers/stubs/update/data:
 * mobile/ad/update.ver ([MOBILEDB]: version 2, file signatures.up3) and signatures.up3, a signature
 * database of version 2 in the format of the engine stand-in (stubs/ems/ems.c, mkdb.py), one
 * record more than the database the program ships (version 1).
 */
package stubs.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubs.http.HttpHosts;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class UpdateServer implements HttpHandler
{
	public static final File DATA = new File("stubs/servers/stubs/update/data");

	private final File myRoot;

	public UpdateServer(File root)
	{
		myRoot = root;
	}

	public void start() throws IOException
	{
		HttpHosts.serve("update.example", this);
	}

	public void stop()
	{
		HttpHosts.stop("update.example");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		File file = new File(myRoot, path);
		byte[] body;
		int status;
		if (path.contains("..") || !file.isFile())
		{
			status = 404;
			body = "404 Not Found".getBytes(StandardCharsets.US_ASCII);
		}
		else if (!file.getName().equals("update.ver") && !hasLogin(exchange.getRequestHeaders().getFirst("Authorization")))
		{
			status = 401;
			body = "<html><head><title>401 Authorization Required</title></head><body><h1>Authorization Required</h1></body></html>"
					.getBytes(StandardCharsets.US_ASCII);
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"update\"");
		}
		else
		{
			status = 200;
			body = Files.readAllBytes(file.toPath());
		}
		if ("HEAD".equals(exchange.getRequestMethod()))
		{
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(status, -1);
		}
		else
		{
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** A login is "Basic base64(user:password)" with a user name. */
	private static boolean hasLogin(String header)
	{
		if (header == null || !header.startsWith("Basic "))
			return false;
		try
		{
			String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			return pair.indexOf(':') > 0;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}
}
