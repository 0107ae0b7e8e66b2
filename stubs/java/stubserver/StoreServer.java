/*
 * Stand-in for the store page that MainActivity reads for the published version: HTTPS on
 * port 443 of this machine, with the certificate the build makes (target/store.p12). The JVM
 * reaches it through jdk.net.hosts.file and javax.net.ssl.trustStore alone.
 */
package stubserver;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {

    private static final String[] ROWS = {"Updated", "Size", "Installs", "Requires Android", "Content Rating",
            "Interactive Elements", "In-app Products"};

    private final HttpsServer server;

    /** Serves the page with the published version of the given data file (stubs/data/store.json). */
    public StoreServer(String dataFile) throws Exception {
        String version = JsonParser.parseString(Files.readString(Paths.get(dataFile)))
                .getAsJsonObject().get("version").getAsString();
        StringBuilder page = new StringBuilder("<html><body>");
        for (String row : ROWS) {
            page.append("<div class=\"hAyfc\"><span class=\"htlgb\">").append(row).append("</span></div>");
        }
        page.append("<div class=\"hAyfc\"><span class=\"htlgb\">").append(version).append("</span></div></body></html>");
        byte[] body = page.toString().getBytes(StandardCharsets.UTF_8);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/store.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/store/apps/details", ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
