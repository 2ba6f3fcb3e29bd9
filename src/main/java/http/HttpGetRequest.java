/*
 * Builds and runs one HTTPS GET. execute appends URL-encoded params to the base URL, opens the
 * connection with the headers set by addHeader, reads the whole body as UTF-8 text and returns it
 * with the status code. The stream and connection are released on success and on failure.
 */
package http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import logging.AppLogger;
import util.ThreadGuard;

public class HttpGetRequest {
    private final Map headers;
    private final Map params;
    private final String url;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Keys are appended as given, and values are URL-encoded as UTF-8. A null value gives "key=".
     * Example: {"q": "a b", "x": null} gives "q=a+b&x=", in the map's iteration order. A null map
     * throws NullPointerException.
     */
    private String encodeParams(Map data) throws UnsupportedEncodingException {
        StringBuilder encodedParams = new StringBuilder();
        Iterator it = data.entrySet().iterator();
        boolean first = true;
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (first) {
                first = false;
            } else {
                encodedParams.append("&");
            }
            encodedParams.append((String) pair.getKey()).append("=").append(pair.getValue() != null ? URLEncoder.encode((String) pair.getValue(), "UTF-8") : "");
        }
        return encodedParams.toString();
    }

    private String appendQuery(String result, Map params) throws UnsupportedEncodingException {
        String query = encodeParams(params);
        if (query.isEmpty()) {
            return result;
        }
        if (result.contains("?")) {
            if (!result.endsWith("&")) {
                query = "&" + query;
            }
            return result + query;
        }
        return result + "?" + query;
    }

    public HttpResponse execute() throws IOException {
        ThreadGuard.check();
        String body = null;
        InputStream inputStream = null;
        HttpsURLConnection conn = null;
        int responseCode;
        try {
            String requestURL = appendQuery(this.url, this.params);
            AppLogger.getInstance().i("GET Request URL: " + requestURL);
            URL url = new URL(requestURL);
            // The cast needs an https URL; an http URL yields a plain HttpURLConnection and a
            // ClassCastException.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            for (Map.Entry prop : (Set<Map.Entry>) this.headers.entrySet()) {
                conn.addRequestProperty((String) prop.getKey(), (String) prop.getValue());
            }
            conn.connect();
            responseCode = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream for error statuses such as 404. Those
            // responses reach the caller as an IOException, not as an HttpResponse.
            inputStream = conn.getInputStream();
            if (inputStream != null) {
                body = readStream(inputStream);
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                inputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        conn.disconnect();
        return new HttpResponse(responseCode, body);
    }

    private String readStream(InputStream is) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        char[] rawBuffer = new char[8192];
        StringBuilder sb = new StringBuilder();
        while (true) {
            // Reads up to 8192 chars at a time until read returns -1. Any charset in the response
            // headers is ignored. The reader is left open, and execute closes the stream beneath
            // it.
            int readSize = reader.read(rawBuffer);
            if (readSize != -1) {
                sb.append(rawBuffer, 0, readSize);
            } else {
                return sb.toString();
            }
        }
    }

    public HttpGetRequest addHeader(String name, String value) {
        // Adding a header again under the same name replaces the earlier value. Headers must be
        // added before execute.
        this.headers.put(name, value);
        return this;
    }

}
