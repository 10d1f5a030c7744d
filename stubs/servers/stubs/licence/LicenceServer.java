package stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the licence server at https://register.example (the hosts file maps the name to
 * 127.0.0.1). It answers the reachability GET with 200 and refuses every licence request: the
 * reply body is no licence, so the engine's licence check fails on it. POSTs to /unregister (the
 * uninstall feedback) are received and kept, and so are those to /supportrequest/: the support
 * server https://suppreq.vendor.example shares this address and port, so this server stands for
 * it too. Its key and certificate are in the keystore named
 * by javax.net.ssl.trustStore, which the build makes with keytool and which also makes the JVM
 * trust it.
 */
public class LicenceServer implements HttpHandler {

    /** Bodies of the licence requests, in arrival order. */
    public static final List<String> licenceRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Support requests (multipart bodies) sent to /supportrequest/, in arrival order. */
    public static final List<String> supportRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Bodies sent to /unregister, in arrival order. */
    public static final List<String> unregisterRequests = Collections.synchronizedList(new ArrayList<String>());

    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", new LicenceServer());
        https.start();
        server = https;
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
