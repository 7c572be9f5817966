/*
 * Builds HttpURLConnection requests for GET and form POST, gives each the same connect and read
 * timeouts through open, and reads the whole reply through readBody. Each call opens its own
 * connection and disconnects it in a finally block, so calls share no state. resolveHost stands
 * apart: it swaps a URL's host name for its numeric address.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the app's requests over HttpURLConnection and returns the reply body as text. POST bodies
 * are form-encoded in UTF-8; a null value is left out. A reply with an error status still returns
 * its body when it has one.
 */
public class HttpClient {

    /**
     * Milliseconds: 20 seconds to connect, then 30 seconds of silence on a read before a
     * SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 30000;

    public String get(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("GET");
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Entries go out in the map's iteration order. For {a=1, b=null, c="x y"} the body is
     * a=1&c=x+y: b is skipped and URLEncoder turns the space into +.
     */
    public String post(String url, Map params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes in only once something has been written, so skipped null values
            // never leave a leading or doubled &.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
            body.append('=');
            body.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // The byte length has to be known before the connection opens, for fixed-length streaming.
        byte[] bytes = body.toString().getBytes("UTF-8");

        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length of exactly bytes.length instead of buffering the body first.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Replaces the host name in url (with or without a scheme) by its address. A name that does
     * not resolve leaves url as it is.
     */
    public String resolveHost(String url) {
        try {
            // With a scheme, URL parses out the host; without one, the host is everything before
            // the first colon or slash, so chesstime.test:1/x gives chesstime.test.
            String host = url.contains("://") ? new URL(url).getHost() : url.split("[:/]")[0];
            String address = InetAddress.getByName(host).getHostAddress();
            // Only the first occurrence of the host is replaced, so scheme, port and path stay as
            // they were.
            int at = url.indexOf(host);
            return url.substring(0, at) + address + url.substring(at + host.length());
        } catch (IOException e) {
            // Reached for unknown hosts and malformed URLs alike, since both are IOExceptions.
            return url;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        return conn;
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // A status of 400 or more reads the error stream, so the server's error text reaches the
        // caller instead of an exception from getInputStream.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " with no body");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // The body is always decoded as UTF-8, whatever charset the reply declares.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
