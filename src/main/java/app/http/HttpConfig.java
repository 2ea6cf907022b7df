/*
 * Sends one NetworkRequest through HttpURLConnection and returns its status code and body text.
 * Both public entry points go through send. It sets 30 s timeouts and the headers, picks at most
 * one body, and switches to POST when there is one. It then reads the stream that matches the
 * status. The connection is disconnected on every exit, and failures reach the caller as
 * IOException.
 */
package app.http;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Sends a NetworkRequest over HTTP(S): POST when it has a body (file, bytes or form), else GET.
 */
public final class HttpConfig {

    /**
     * Matches an http or https URL whose first character after "//" is not whitespace, '/', '$',
     * '.', '?' or '#', and which has no whitespace anywhere after it.
     */
    public static final Pattern urlPattern = Pattern.compile("^https?://[^\\s/$.?#][^\\s]*$");

    private HttpConfig() {
    }

    public static NetworkResponse httpsRequest(NetworkRequest req) throws IOException {
        return send(req);
    }

    public static NetworkResponse httpRequest(NetworkRequest req) throws IOException {
        return send(req);
    }

    private static NetworkResponse send(NetworkRequest req) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(req.url).openConnection();
        try {
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(30_000);
            if (req.headers != null) {
                for (Map.Entry<String, String> header : req.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = null;
            // Only one body is sent: a file wins over binaryData, which wins over formData.
            if (req.file != null) {
                body = Files.readAllBytes(req.file.toPath());
            } else if (req.binaryData != null) {
                body = req.binaryData;
            } else if (req.formData != null) {
                Uri.Builder form = new Uri.Builder();
                for (Map.Entry<String, String> field : req.formData.entrySet()) {
                    form.appendQueryParameter(field.getKey(), field.getValue());
                }
                // Fields are percent-encoded, so {q: "a b"} gives the body "q=a%20b".
                body = form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // A fixed length sends Content-Length and streams the body unbuffered; it must be
                // set before getOutputStream is called.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            NetworkResponse response = new NetworkResponse();
            response.code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null and then
            // gives an empty body.
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.body = in == null ? "" : read(in);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
