/*
 * Serves one path over HTTPS from a local HttpsServer with a throwaway self-signed certificate and
 * sends HttpGetRequest to it with extra query parameters. The handler echoes the raw query string,
 * so the response body shows exactly how the request joined the URL's own query with the encoded
 * parameters. The JVM-wide default socket factory is switched to trust that certificate only for
 * the test and restored afterwards.
 */
package http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpGetRequestTest {

    /** A TLS context that serves and trusts one fresh self-signed certificate for 127.0.0.1. */
    private static SSLContext selfSignedTls() throws Exception {
        File store = File.createTempFile("server", ".p12");
        // Only the unique path is kept; keytool writes a new PKCS12 store there.
        store.delete();
        char[] password = "secret".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        // Deleted once loaded, so no key file is left behind.
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the trust store, so exactly this certificate is trusted.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    @Test
    public void getReturnsBodyAndEncodesQueryValues() throws Exception {
        SSLContext tls = selfSignedTls();
        // Port 0 picks a free port, read back later from the server address.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/version", exchange -> {
            byte[] body = ("query " + exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The previous factory is kept so the finally block restores it for later tests.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            Map params = new LinkedHashMap();
            // The space must become + and the & %26, appended after the URL's existing x=1.
            params.put("q", "a b&c");
            HttpGetRequest request = new HttpGetRequest(
                    "https://127.0.0.1:" + server.getAddress().getPort() + "/version?x=1", params);
            // ThreadGuard keeps the request off the main thread, which is the test's.
            FutureTask<HttpResponse> get = new FutureTask<>(request::execute);
            new Thread(get).start();
            // Waits at most 30 s, so a hung request fails the test instead of blocking it.
            HttpResponse response = get.get(30, TimeUnit.SECONDS);

            assertEquals(200, response.getCode());
            assertEquals("query x=1&q=a+b%26c", response.getBody());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(previous);
            server.stop(0);
        }
    }
}
