/*
 * Stand-in for the single sign-on server (see README) that the account screen's web view shows:
 * under /sso/, a login form (GET), the login (POST username and password, checked against the
 * seed sso-seed.json next to this file) and the page it ends on, /sso/done?username=..&api_key=..,
 * which names the signed-in user. The api key is a new session token, handed to the platform API
 * stand-in (its "sessions", on every level) so that the API takes it as the user's ssotoken. A
 * wrong login shows the form again with an error. A Google or Facebook identity posted back by the
 * app (ext_mobile_type, ext_mobile_userid, ext_mobile_token) signs in the account the seed links it
 * to; the identity's token can't be checked here.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class SsoHandler implements HttpHandler {

    private final StubServer server;
    private final List<Map<String, String>> accounts;
    private final List<Map<String, String>> linked;

    SsoHandler(StubServer server) throws IOException {
        this.server = server;
        Map<String, List<Map<String, String>>> seed = new ObjectMapper().readValue(
                new File(System.getProperty("basedir", "."), "stubs/stubserver/sso-seed.json"), Map.class);
        accounts = seed.get("accounts");
        linked = seed.get("linked");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = PlatformApi.params(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/sso/done")) {
            Map<String, String> account = find(accounts, "username", query.get("username"));
            page(exchange, "<p>Signed in as " + html(account == null ? query.get("username") : account.get("name")) + "</p>");
        } else if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = PlatformApi.params(new String(read(exchange.getRequestBody()), "UTF-8"));
            Map<String, String> account = find(accounts, "username", form.get("username"));
            if (account == null || !account.get("password").equals(form.get("password"))) form(exchange, "Wrong username or password.");
            else signIn(exchange, account.get("username"));
        } else if ("true".equals(query.get("ext_mobile_back"))) {
            String username = null;
            for (Map<String, String> link : linked)
                if (link.get("type").equals(query.get("ext_mobile_type")) && link.get("userid").equals(query.get("ext_mobile_userid"))) username = link.get("username");
            if (username == null || query.get("ext_mobile_token") == null || query.get("ext_mobile_token").isEmpty())
                form(exchange, "No account is linked to this " + html(query.get("ext_mobile_type")) + " identity.");
            else signIn(exchange, username);
        } else {
            form(exchange, null);
        }
    }

    /** A new session for the user, given to the platform, then on to the done page. */
    private void signIn(HttpExchange exchange, String username) throws IOException {
        String token = UUID.randomUUID().toString();
        String session = "{\"token\":\"" + token + "\",\"username\":\"" + username + "\"}";
        for (String level : new String[]{"dev", "accept", "prod"}) {
            HttpURLConnection post = (HttpURLConnection) new URL(server.getUrl() + "/" + level + "/belveria/sessions").openConnection();
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = post.getOutputStream()) {
                out.write(("data=" + URLEncoder.encode(session, "UTF-8")).getBytes("UTF-8"));
            }
            if (post.getResponseCode() != 200) throw new IOException("The platform refused the session: " + post.getResponseCode());
            post.getInputStream().close();
        }
        exchange.getResponseHeaders().set("Location", "/sso/done?username=" + URLEncoder.encode(username, "UTF-8") + "&api_key=" + token);
        StubServer.send(exchange, 302, "text/html", new byte[0]);
    }

    private static void form(HttpExchange exchange, String error) throws IOException {
        page(exchange, (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"/sso/\">"
                + "<input name=\"username\" placeholder=\"Username\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form>"
                + "<p><a href=\"/sso/google_login\">Sign in with Google</a> <a href=\"/sso/facebook_login\">Sign in with Facebook</a></p>");
    }

    private static void page(HttpExchange exchange, String body) throws IOException {
        StubServer.send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes("UTF-8"));
    }

    private static Map<String, String> find(List<Map<String, String>> items, String field, String value) {
        for (Map<String, String> item : items == null ? Collections.<Map<String, String>>emptyList() : items)
            if (item.get(field).equals(value)) return item;
        return null;
    }

    private static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
