/*
 * Holds an opened HttpURLConnection and reads its status once in the constructor, which sends the
 * request and may throw IOException. asBytes chooses the stream by that status, copies it in 8 KB
 * chunks into a byte array and then closes the stream; asString decodes those bytes as UTF-8.
 */
package com.fenvelin.libs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * An HTTP answer: its status and its body (the error body for an error status).
 */
public class HttpResponse {

    private final HttpURLConnection connection;
    private final int code;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.code = connection.getResponseCode();
    }

    public int getCode() {
        return code;
    }

    public byte[] asBytes() throws IOException {
        // For 400 and above the error stream is used, since getInputStream throws on error
        // statuses; that stream can be null, which leaves the returned array empty.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }

    public String asString() throws IOException {
        return new String(asBytes(), "UTF-8");
    }

    /** Closes the connection, ignoring any error. */
    public void safeClose() {
        try {
            connection.disconnect();
        } catch (Exception e) {
            // nothing to do
        }
    }
}
