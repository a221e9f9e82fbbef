/*
 * A base for clients of one platform service, where the subclass supplies the service name through
 * getService. Each public GET, POST, DELETE and upload method builds its body and passes it to
 * request. request builds the URL with getAPIURLREST, sends it through HttpUtils, reads the JSON
 * envelope and returns its data map. The level, the dev server host and port, and the SSO token
 * are mutable fields that are read again on every request, so changing them affects all later
 * calls from this client.
 */
package com.fenvelin.libs.sityapi;

import com.fenvelin.libs.sityapi.json.JSONResponse;
import com.fenvelin.libs.util.HttpResponse;
import com.fenvelin.libs.util.HttpUtils;
import com.fenvelin.libs.util.JsonUtils;
import com.fenvelin.libs.util.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

/**
 * REST engine of the platform API. A request goes to
 * base_url/&lt;level&gt;/&lt;service&gt;/&lt;path&gt;?&lt;query&gt;[&amp;ssotoken=...], where the level is the
 * platform the client talks to: dev, accept, prod, or prod read through its CDN (dev-local: the
 * dev platform on the dev server host and port). Every answer is a JSONResponse envelope; an error
 * status or any status but SUCCESS becomes a SityAPIException with the server's code, error and
 * message, and a failed connection one with its cause. Timeouts are in seconds.
 */
public abstract class AbstractSityAPIClient {

    /**
     * The level constants are matched in getLevelURL, and any value not listed there falls through
     * to the prod path.
     */
    public static final int API_LEVEL_DEV = 0;
    public static final int API_LEVEL_ACCEPT = 1;
    public static final int API_LEVEL_PROD = 2;
    public static final int API_LEVEL_PROD_CDN = 3;
    public static final int API_LEVEL_DEV_LOCAL = 4;

    protected static final int DEFAULT_REST_TIMEOUT = 10;

    private final String base_url;
    private int api_level = API_LEVEL_PROD;
    /**
     * The dev server host and port start as the host and port of the base URL and are only used by
     * the dev-local level.
     */
    private String dev_server_host;
    private int dev_server_port;

    /** Token of the signed-in user, sent with every request (null: anonymous). */
    protected String userSSOToken;

    public AbstractSityAPIClient(String base_url) {
        this.base_url = base_url.endsWith("/") ? base_url.substring(0, base_url.length() - 1) : base_url;
        // URI.create throws IllegalArgumentException for a malformed base URL, so construction
        // fails early.
        URI uri = URI.create(this.base_url);
        dev_server_host = uri.getHost();
        dev_server_port = uri.getPort();
    }

    /**
     * The returned service name becomes the path segment between the level and the request path on
     * every call.
     */
    protected abstract String getService();

    public void setApi_level(int api_level) {
        this.api_level = api_level;
    }

    public int getApi_level() {
        return api_level;
    }

    public String getDev_server_host() {
        return dev_server_host;
    }

    public int getDev_server_port() {
        return dev_server_port;
    }

    public void setDev_server(String host, int port) {
        dev_server_host = host;
        dev_server_port = port;
    }

    public void setUserSSOToken(String userSSOToken) {
        this.userSSOToken = userSSOToken;
    }

    /** Base URL of the platform of the current level. */
    protected String getLevelURL() {
        switch (api_level) {
            case API_LEVEL_DEV: return base_url + "/dev";
            case API_LEVEL_ACCEPT: return base_url + "/accept";
            case API_LEVEL_PROD_CDN: return base_url + "/cdn";
            // Dev-local ignores base_url entirely and always uses plain http to the configured dev
            // server.
            case API_LEVEL_DEV_LOCAL: return "http://" + dev_server_host + ":" + dev_server_port + "/dev";
            default: return base_url + "/prod";
        }
    }

    public String getAPIURLREST(String service, String path, String query) {
        // The token is URL-encoded and added to the caller's query, so it goes with every method,
        // POST and DELETE included.
        if (userSSOToken != null) query = UrlUtils.concatParams(query, "ssotoken=" + UrlUtils.encode(userSSOToken));
        String url = getLevelURL() + "/" + service + "/" + path;
        return query == null || query.isEmpty() ? url : url + "?" + query;
    }

    public Map<String, Object> getDataREST(String path, String query) throws SityAPIException {
        return getDataREST(path, query, DEFAULT_REST_TIMEOUT);
    }

    public Map<String, Object> getDataREST(String path, String query, int timeout) throws SityAPIException {
        return request("GET", path, query, null, null, timeout);
    }

    /** POSTs body as JSON in the form field bodyKey (no field when body is null). */
    public Map<String, Object> postDataREST(String path, String query, String bodyKey, Object body, int timeout) throws SityAPIException {
        String form = null;
        try {
            // The body is serialized to JSON with Jackson and then URL-encoded as the value of a
            // single form field. With a null body the request carries no body bytes at all.
            if (body != null) form = bodyKey + "=" + UrlUtils.encode(JsonUtils.getObjectMapper().writeValueAsString(body));
        } catch (IOException e) {
            throw new SityAPIException("Could not write " + bodyKey, e);
        }
        return request("POST", path, query, "application/x-www-form-urlencoded", form == null ? null : bytes(form), timeout);
    }

    /** POSTs the form fields (none when form is null). */
    public Map<String, Object> postDataREST(String path, String query, Map<String, String> form, int timeout) throws SityAPIException {
        // Each key and value is URL-encoded before joining. A null or empty map still sends a
        // zero-length body, unlike the bodyKey overload.
        String body = "";
        if (form != null) {
            for (Map.Entry<String, String> field : form.entrySet())
                body = UrlUtils.concatParams(body, UrlUtils.encode(field.getKey()) + "=" + UrlUtils.encode(field.getValue()));
        }
        return request("POST", path, query, "application/x-www-form-urlencoded", bytes(body), timeout);
    }

    public Map<String, Object> deleteDataREST(String path, String query, int timeout) throws SityAPIException {
        return request("DELETE", path, query, null, null, timeout);
    }

    public Map<String, Object> uploadFileREST(String path, String query, File f, int timeout) throws SityAPIException {
        return uploadFileREST(path, query, f, null, null, timeout);
    }

    /** POSTs the file as multipart part "file", with obj as JSON in the part key when given. */
    public Map<String, Object> uploadFileREST(String path, String query, File f, String key, Object obj, int timeout) throws SityAPIException {
        // The boundary includes System.nanoTime, so it varies between calls. It must not occur
        // inside the parts for the server to split them correctly.
        String boundary = "----sityapi" + System.nanoTime();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The JSON part is written only when both key and obj are non-null, and it precedes
            // the file part.
            if (key != null && obj != null) {
                body.write(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n"
                        + "Content-Type: application/json\r\n\r\n"));
                body.write(JsonUtils.getObjectMapper().writeValueAsBytes(obj));
                body.write(bytes("\r\n"));
            }
            body.write(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n"));
            // The whole file is buffered in memory before sending. The stream is closed in the
            // finally block even when a read fails.
            InputStream in = new FileInputStream(f);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            } finally {
                in.close();
            }
            // The CRLF ends the file bytes, and the boundary followed by "--" closes the multipart
            // body.
            body.write(bytes("\r\n--" + boundary + "--\r\n"));
            return request("POST", path, query, "multipart/form-data; boundary=" + boundary, body.toByteArray(), timeout);
        } catch (IOException e) {
            throw new SityAPIException("Could not read " + f, e);
        }
    }

    /**
     * UTF-8 is always supported by the JVM, so the catch block only satisfies the checked
     * UnsupportedEncodingException.
     */
    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> request(String method, String path, String query, String contentType, byte[] body, int timeout) throws SityAPIException {
        String url = getAPIURLREST(getService(), path, query);
        HttpResponse response = null;
        JSONResponse json;
        try {
            response = HttpUtils.send(url, method, contentType, body, timeout);
            String text = response.asString();
            try {
                // If the text is not a valid envelope, an HTTP status of 400 or above yields an
                // exception carrying that code and "http_error". Any other status yields a
                // message-only exception, whose code is 0.
                json = JsonUtils.getObjectMapper().readValue(text, JSONResponse.class);
            } catch (IOException e) {
                if (response.getCode() >= 400)
                    throw new SityAPIException(response.getCode(), "http_error", "HTTP " + response.getCode() + " for " + method + " " + path);
                throw new SityAPIException("Unreadable answer for " + method + " " + path, e);
            }
        } catch (IOException e) {
            throw new SityAPIException("Could not reach the platform for " + method + " " + path, e);
        } finally {
            // The response is closed whether or not parsing succeeded. After this point only its
            // status code is used.
            if (response != null) response.safeClose();
        }
        // A parsed envelope still counts as failure when the HTTP status is 400 or above, or when
        // its status is anything but exactly "SUCCESS", including null.
        if (response.getCode() >= 400 || !JSONResponse.STATUS_SUCCESS.equals(json.getStatus()))
            throw new SityAPIException(response.getCode(), json.getError(), json.getMessage());
        // The result is null when the envelope had no data member.
        return json.getData();
    }
}
