/*
 * Stand-in for the program version-check service (versioncheck.example, HTTPS on port 443
 * through stubs.http.HttpHosts), for tests only. GET /versioncheckxml redirects (302) to the
 * service endpoint; a POST of a VERSIONSERVICE/VERSIONREQUEST XML there, or to /versioncheckxml
 * itself, is answered with a VERSIONREPLY holding the latest version and download link of the
 * requested platform, read from a releases file
 * (stubs/servers/stubs/versioncheck/data/releases.properties: <platform>.version, <platform>.link).
 */
package stubs.versioncheck;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubs.http.HttpHosts;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VersionCheckServer implements HttpHandler
{
	public static final File RELEASES = new File("stubs/servers/stubs/versioncheck/data/releases.properties");

	private final File myReleases;

	public VersionCheckServer(File releases)
	{
		myReleases = releases;
	}

	public void start() throws IOException
	{
		HttpHosts.serveSecure("versioncheck.example", this);
	}

	public void stop()
	{
		HttpHosts.stop("versioncheck.example");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		byte[] request = exchange.getRequestBody().readAllBytes();
		if (path.equals("/versioncheckxml") && !method.equals("POST"))
		{
			exchange.getResponseHeaders().set("Location", "https://versioncheck.example/versionservice");
			exchange.sendResponseHeaders(302, -1);
		}
		else if ((path.equals("/versionservice") || path.equals("/versioncheckxml")) && method.equals("POST"))
		{
			String reply = answer(request);
			if (reply == null)
			{
				exchange.sendResponseHeaders(400, -1);
			}
			else
			{
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		}
		else if (path.equals("/versionservice"))
		{
			exchange.sendResponseHeaders(405, -1);
		}
		else
		{
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	/** The reply for a version request, or null if the request is not one. */
	private String answer(byte[] request) throws IOException
	{
		String platform = null;
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(request));
			NodeList requests = doc.getDocumentElement().getElementsByTagName("VERSIONREQUEST");
			if (!doc.getDocumentElement().getTagName().equals("VERSIONSERVICE") || requests.getLength() == 0)
				return null;
			NodeList nodes = ((Element) requests.item(0)).getElementsByTagName("NODE");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element node = (Element) nodes.item(i);
				if (node.getAttribute("NAME").equals("Platform"))
					platform = node.getAttribute("VALUE");
			}
		}
		catch (Exception e)
		{
			return null;
		}
		Properties releases = new Properties();
		InputStream in = new FileInputStream(myReleases);
		releases.load(in);
		in.close();
		StringBuilder reply = new StringBuilder();
		reply.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<VERSIONSERVICE>\n<SECTION ID=\"1000103\">\n<VERSIONREPLY>\n");
		String version = releases.getProperty(platform + ".version");
		String link = releases.getProperty(platform + ".link");
		if (version != null && link != null)
		{
			reply.append("<NODE NAME=\"Version\" VALUE=\"").append(version).append("\" TYPE=\"STRING\" />\n");
			reply.append("<NODE NAME=\"DwnlLink\" VALUE=\"").append(link).append("\" TYPE=\"STRING\" />\n");
		}
		reply.append("</VERSIONREPLY>\n</SECTION>\n</VERSIONSERVICE>\n");
		return reply.toString();
	}
}
