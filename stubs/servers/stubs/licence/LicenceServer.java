package stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubs.http.HttpHosts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the licence server at https://register.example (the hosts file maps the name to
 * 127.0.0.1). It answers the reachability GET with 200 and refuses every licence request: the
 * reply body is no licence, so the engine's licence check fails on it. POSTs to /unregister (the
 * uninstall feedback) are received and kept, and so are those to /supportrequest/: the support
 * server https://suppreq.vendor.example shares this address and port, so this server stands for
 * it too. Both names are served through stubs.http.HttpHosts's HTTPS listener.
 */
public class LicenceServer implements HttpHandler {

    /** Bodies of the licence requests, in arrival order. */
    public static final List<String> licenceRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Support requests (multipart bodies) sent to /supportrequest/, in arrival order. */
    public static final List<String> supportRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Bodies sent to /unregister, in arrival order. */
    public static final List<String> unregisterRequests = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized void start() throws Exception {
        LicenceServer server = new LicenceServer();
        HttpHosts.serveSecure("register.example", server);
        HttpHosts.serveSecure("suppreq.vendor.example", server);
    }

    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        String path = exchange.getRequestURI().getPath();
        byte[] reply = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            if (path.startsWith("/unregister")) {
                unregisterRequests.add(body.toString("UTF-8"));
            } else if (path.startsWith("/supportrequest")) {
                supportRequests.add(body.toString("UTF-8"));
            } else {
                licenceRequests.add(body.toString("UTF-8"));
                reply = "REFUSED".getBytes("UTF-8");
            }
        }
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }
}
