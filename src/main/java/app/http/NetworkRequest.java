package app.http;

import java.io.File;
import java.util.Map;

/**
 * One HTTP request: the URL, its headers and at most one body (a file, bytes or form fields).
 */
public final class NetworkRequest {
    public String url;
    public Map<String, String> headers;
    public File file;
    public byte[] binaryData;
    public Map<String, String> formData;
}
