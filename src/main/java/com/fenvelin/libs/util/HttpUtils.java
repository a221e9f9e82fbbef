package com.fenvelin.libs.util;

import com.fenvelin.libs.util.exceptions.HttpException;
import com.fenvelin.libs.util.exceptions.HttpNotFoundException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls through HttpURLConnection. Timeouts are in seconds.
 */
public class HttpUtils {

    public static final int DEFAULT_TIMEOUT = 30;

    public static HttpURLConnection open(String url, String method, int timeoutSeconds) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeoutSeconds * 1000);
        connection.setReadTimeout(timeoutSeconds * 1000);
        return connection;
    }

    /** GET that accepts a cached answer up to maxAge seconds old. */
    public static HttpResponse get(String url, int maxAge) throws IOException {
        HttpURLConnection connection = open(url, "GET", DEFAULT_TIMEOUT);
        connection.setUseCaches(maxAge > 0);
        connection.setRequestProperty("Cache-Control", "max-age=" + maxAge);
        return new HttpResponse(connection);
    }

    /** Sends a body (may be null) with the given method and content type. */
    public static HttpResponse send(String url, String method, String contentType, byte[] body, int timeoutSeconds) throws IOException {
        HttpURLConnection connection = open(url, method, timeoutSeconds);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return new HttpResponse(connection);
    }

    /**
     * Downloads the body of url. An error status throws HttpException (HttpNotFoundException for
     * 404) when throwHttpErrors is set, else gives null.
     */
    public static byte[] download(String url, int timeoutSeconds, boolean throwHttpErrors) throws HttpException, IOException {
        HttpResponse response = new HttpResponse(open(url, "GET", timeoutSeconds));
        try {
            if (response.getCode() >= 400) {
                if (!throwHttpErrors) return null;
                if (response.getCode() == 404) throw new HttpNotFoundException(url);
                throw new HttpException(response.getCode(), url);
            }
            return response.asBytes();
        } finally {
            response.safeClose();
        }
    }
}
