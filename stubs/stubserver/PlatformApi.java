/*
 * Stand-in for the trail platform's REST API (see README), which can't be had here: what
 * GLBelveriaApiClient and its siblings call, as a generic in-memory store of the entities that were
 * posted, seeded from platform-seed.json (next to this file). Each platform level (dev, accept,
 * prod; cdn reads prod) has its own store under /<level>/<service>/...; the answers are the API's
 * JSON envelope {"status", "data"} with lists paged, sorted and filtered as PaginatedQueryParams,
 * SortParams and FilterCriteria encode them. "me" is the user of the ssotoken parameter (the
 * seed's sessions). Changes to the store are pushed to the long poll /<level>/asyncSignals.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PlatformApi implements HttpHandler {

    static final String[] LEVELS = {"dev", "accept", "prod", "cdn"};
    private static final ObjectMapper JSON = new ObjectMapper();
    /** Key of one object of a collection in the answers (getReviewDetails/addReview read "reviews"). */
    private static final Map<String, String> SINGLE = new HashMap<>();
    static {
        String[][] keys = {{"trails", "trail"}, {"pois", "poi"}, {"communities", "community"}, {"folders", "folder"},
                {"reviews", "reviews"}, {"medias", "media"}, {"categories", "category"}, {"newsfeed", "newsfeed"}, {"sessions", "session"}};
        for (String[] key : keys) SINGLE.put(key[0], key[1]);
    }

    private final Map<String, Store> stores = new HashMap<>();

    /** Registers the API of every level on the server (one line in StubServer.start). */
    static void registerOn(StubServer server) throws IOException {
        PlatformApi api = new PlatformApi();
        Store prod = null;
        for (String level : LEVELS) {
            Store store = level.equals("cdn") ? prod : new Store(seed());
            if (level.equals("prod")) prod = store;
            api.stores.put(level, store);
            server.register("/" + level + "/", api);
        }
        // the dev-local signals host of AbstractSityAPIClient.API_LEVEL_DEV_LOCAL
        api.stores.put("", api.stores.get("dev"));
        server.register("/asyncSignals", api);
    }

    private static Map<String, List<Map<String, Object>>> seed() throws IOException {
        File file = new File(System.getProperty("basedir", "."), "stubs/stubserver/platform-seed.json");
        return JSON.readValue(file, JSON.getTypeFactory().constructMapType(Map.class, JSON.getTypeFactory().constructType(String.class),
                JSON.getTypeFactory().constructCollectionType(List.class, Map.class)));
    }

    /** Thrown to answer with an error envelope. */
    private static class ApiError extends Exception {
        final int code;
        final String error;

        ApiError(int code, String error, String message) {
            super(message);
            this.code = code;
            this.error = error;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getPath().substring(1).split("/")));
            String level = path.get(0).equals("asyncSignals") ? "" : path.remove(0);
            Store store = stores.get(level);
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            Map<String, Object> data;
            synchronized (store) {
                if (path.get(0).equals("asyncSignals")) data = null;
                else {
                    path.remove(0); // the service: belveria, sitytourel
                    Request request = new Request(exchange.getRequestMethod(), path, query, body(exchange), store);
                    data = request.answer();
                }
            }
            if (data == null) data = store.waitForSignal(query.get("asyncssotoken"));
            envelope.put("status", "SUCCESS");
            envelope.put("data", data);
        } catch (ApiError e) {
            code = e.code;
            envelope.put("status", "ERROR");
            envelope.put("error", e.error);
            envelope.put("message", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            envelope.put("status", "ERROR");
            envelope.put("error", "bad_request");
            envelope.put("message", String.valueOf(e));
        }
        StubServer.send(exchange, code, "application/json", JSON.writeValueAsBytes(envelope));
    }

    static Map<String, String> params(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            // repeated parameters (filter=...) are kept one per line
            params.put(name, params.containsKey(name) ? params.get(name) + "\n" + value : value);
        }
        return params;
    }

    /** The posted fields: form fields, or the parts of a multipart body (file parts as their size). */
    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(out.toByteArray(), "ISO-8859-1");
        Map<String, Object> fields = new LinkedHashMap<>();
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : text.split(boundary)) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String content = part.substring(head + 4, part.length() - 2);
                fields.put(key, part.substring(0, head).contains("filename=") ? content.length()
                        : new String(content.getBytes("ISO-8859-1"), "UTF-8"));
            }
        } else {
            fields.putAll(params(new String(out.toByteArray(), "UTF-8")));
        }
        return fields;
    }

    /** One request on one store. */
    private static class Request {
        final String method;
        final List<String> path;
        final Map<String, String> query;
        final Map<String, Object> form;
        final Store store;

        Request(String method, List<String> path, Map<String, String> query, Map<String, Object> form, Store store) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.store = store;
        }

        private String seg(int i) {
            return i < path.size() ? path.get(i) : null;
        }

        private int id(int i) throws ApiError {
            try {
                return Integer.parseInt(seg(i));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "not_found", "No such path " + path);
            }
        }

        private Map<String, Object> posted(String key) throws IOException, ApiError {
            Object value = form.get(key);
            if (value == null) throw new ApiError(400, "bad_request", "Nothing posted under " + key);
            return JSON.readValue(value.toString(), Map.class);
        }

        private Map<String, Object> me() throws ApiError {
            Map<String, Object> user = store.userOfToken(query.get("ssotoken"));
            if (user == null) throw new ApiError(403, "authentication_required", "Sign in first");
            return user;
        }

        private String username(String name) throws ApiError {
            if (name != null && name.matches("\\d+") && store.find("users", "idUser", Integer.valueOf(name)) != null)
                return (String) store.find("users", "idUser", Integer.valueOf(name)).get("username"); // a user by id (the app's context URIs)
            return "me".equals(name) ? (String) me().get("username") : name;
        }

        Map<String, Object> answer() throws IOException, ApiError {
            String collection = seg(0);
            if (collection == null) throw new ApiError(404, "not_found", "No such path");
            switch (collection) {
                case "maptypesgroups":
                    return one("maptypesgroups", store.all("maptypesgroups"));
                case "users":
                    return users();
                case "search": {
                    String type = seg(1);
                    String q = query.get("q").toLowerCase();
                    List<Map<String, Object>> found = new ArrayList<>();
                    for (Map<String, Object> item : store.all(type))
                        if (String.valueOf(item.get(type.equals("users") ? "username" : "name")).toLowerCase().contains(q)) found.add(item);
                    return list("results", found);
                }
                case "usersperformances":
                    Object performances = JSON.readValue(form.get("data").toString(), Object.class);
                    for (Object one : performances instanceof List ? (List<?>) performances : Collections.singletonList(performances))
                        store.create("usersperformances", (Map<String, Object>) one, me());
                    return new LinkedHashMap<>();
                default:
                    return entities(collection);
            }
        }

        private Map<String, Object> users() throws ApiError {
            String username = username(seg(1));
            Map<String, Object> user = store.find("users", "username", username);
            if (user == null) throw new ApiError(404, "not_found", "No user " + username);
            String part = seg(2);
            if (part == null) {
                Map<String, Object> data = one("user", user);
                data.put("ssouser", store.find("ssousers", "username", username));
                return data;
            }
            switch (part) {
                case "criteria": {
                    List<String> names = Arrays.asList(query.get("criteria").split(";"));
                    List<Map<String, Object>> values = new ArrayList<>();
                    for (Map<String, Object> value : store.where("userscriteria", "username", username))
                        if (names.contains(value.get("criteria"))) values.add(value);
                    return one("criteriavalues", values);
                }
                case "notifications":
                    if ("changestatus".equals(seg(3))) {
                        List<String> ids = Arrays.asList(query.get("notifications_ids").split(";"));
                        for (Map<String, Object> note : store.where("notifications", "username", username))
                            if (ids.contains(String.valueOf(note.get("id")))) store.update("notifications", (Integer) note.get("id"), Collections.<String, Object>singletonMap("status", query.get("status")));
                        return new LinkedHashMap<>();
                    }
                    return list("notifications", store.where("notifications", "username", username));
                case "communities":
                    return list("communities", store.where("communitiesusers", "username", username));
                default: // trails, pois, folders, reviews of the user
                    return list(part, store.where(part, "username", username));
            }
        }

        private Map<String, Object> entities(String collection) throws IOException, ApiError {
            String second = seg(1);
            if (second == null) {
                if (method.equals("POST")) return one(SINGLE.get(collection), store.create(collection, posted("data"), store.userOfToken(query.get("ssotoken"))));
                return list(collection, store.all(collection));
            }
            if (collection.equals("trails") && second.equals("import")) return imports();
            if (collection.equals("medias") && second.equals("upload")) {
                Map<String, Object> media = form.containsKey("media") ? posted("media") : new LinkedHashMap<String, Object>();
                media.put("size", form.get("file"));
                if (query.containsKey("trail_id")) media.put("idTrail", Integer.valueOf(query.get("trail_id")));
                return one("media", store.create("medias", media, me()));
            }
            if (collection.equals("trails") && second.equals("uploadrecordlog")) {
                Map<String, Object> log = new LinkedHashMap<>();
                log.put("size", form.get("file"));
                return one("recordlog", store.create("recordlogs", log, me()));
            }
            int id = id(1);
            Map<String, Object> item = store.get(collection, id);
            if (item == null) throw new ApiError(404, "not_found", "No " + collection + " " + id);
            String sub = seg(2);
            if (sub == null) {
                if (method.equals("DELETE")) {
                    store.delete(collection, id);
                    return new LinkedHashMap<>();
                }
                if (method.equals("POST")) item = store.update(collection, id, posted("data"));
                return one(SINGLE.get(collection), collection.equals("folders") ? counted(item) : item);
            }
            String field = collection.equals("trails") ? "idTrail" : collection.equals("pois") ? "idPoi" : "idCommunity";
            switch (sub) {
                case "reviews":
                    if ("mine".equals(seg(3))) return myReview(field, id);
                    return list("reviews", store.where("reviews", field, id));
                case "newsfeed":
                    return list("newsfeed", store.where("newsfeed", field, id));
                case "members":
                    return list("members", store.where("communitiesusers", field, id));
                case "join":
                    return join(id);
                case "trails":
                case "pois":
                    return folderItems(id, sub);
                default:
                    throw new ApiError(404, "not_found", "No such path " + path);
            }
        }

        /** The user's review of a trail or POI: read, post (create or replace), delete. */
        private Map<String, Object> myReview(String field, int id) throws IOException, ApiError {
            Map<String, Object> mine = null;
            for (Map<String, Object> review : store.where("reviews", field, id))
                if (review.get("username").equals(me().get("username"))) mine = review;
            if (method.equals("DELETE")) {
                if (mine != null) store.delete("reviews", (Integer) mine.get("id"));
                return new LinkedHashMap<>();
            }
            if (method.equals("POST")) {
                Map<String, Object> review = posted("data");
                review.put(field, id);
                mine = mine == null ? store.create("reviews", review, me()) : store.update("reviews", (Integer) mine.get("id"), review);
            }
            if (mine == null) throw new ApiError(404, "not_found", "No review of yours");
            return one("review", mine);
        }

        private Map<String, Object> join(int idCommunity) throws ApiError {
            Map<String, Object> status = null;
            for (Map<String, Object> member : store.where("communitiesusers", "idCommunity", idCommunity))
                if (member.get("username").equals(me().get("username"))) status = member;
            if (method.equals("DELETE")) {
                if (status != null) store.delete("communitiesusers", (Integer) status.get("id"));
                return new LinkedHashMap<>();
            }
            if (method.equals("POST") && status == null) {
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("idCommunity", idCommunity);
                member.put("status", "member");
                member.put("community", store.get("communities", idCommunity));
                status = store.create("communitiesusers", member, me());
            }
            if (status == null) throw new ApiError(404, "not_found", "Not a member");
            return one("status", status);
        }

        /** Trails or POIs of a folder: list, add (form field), remove (query parameter). */
        private Map<String, Object> folderItems(int idFolder, String kind) throws ApiError {
            String key = kind.equals("trails") ? "trail_id" : "poi_id";
            List<Map<String, Object>> links = store.where("folderitems", "idFolder", idFolder);
            if (method.equals("GET")) return list(kind, items(idFolder, kind));
            int idItem = Integer.parseInt(method.equals("POST") ? String.valueOf(form.get(key)) : query.get(key));
            for (Map<String, Object> link : links)
                if (link.get("kind").equals(kind) && link.get("idItem").equals(idItem)) store.delete("folderitems", (Integer) link.get("id"));
            if (method.equals("POST")) {
                Map<String, Object> link = new LinkedHashMap<>();
                link.put("idFolder", idFolder);
                link.put("kind", kind);
                link.put("idItem", idItem);
                store.create("folderitems", link, null);
            }
            return new LinkedHashMap<>();
        }

        /** The trails or POIs of a folder that still exist. */
        private List<Map<String, Object>> items(int idFolder, String kind) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> link : store.where("folderitems", "idFolder", idFolder))
                if (link.get("kind").equals(kind) && store.get(kind, (Integer) link.get("idItem")) != null) items.add(store.get(kind, (Integer) link.get("idItem")));
            return items;
        }

        /** A folder as the platform serves it: with the counts of its trails and POIs. */
        private Map<String, Object> counted(Map<String, Object> folder) {
            for (String kind : new String[]{"trails", "pois"}) folder.put(kind + "Count", items((Integer) folder.get("id"), kind).size());
            return folder;
        }

        /** trails/import: a copy of a trail for a community or a user; trails/import/gpx: a file into a new folder. */
        private Map<String, Object> imports() throws ApiError {
            if ("gpx".equals(seg(2))) {
                Map<String, Object> folder = new LinkedHashMap<>();
                folder.put("name", query.get("new_folder_name"));
                folder.put("status", query.get("status"));
                folder.put("size", form.get("file"));
                return one("folder", store.create("folders", folder, me()));
            }
            Map<String, Object> trail = store.get("trails", Integer.parseInt(query.get("trail_id")));
            if (trail == null) throw new ApiError(404, "not_found", "No trail " + query.get("trail_id"));
            Map<String, Object> copy = new LinkedHashMap<>(trail);
            copy.remove("id");
            copy.put("source", query.get("source"));
            Map<String, Object> owner = me();
            if (query.containsKey("id_community_dest")) copy.put("idCommunity", Integer.valueOf(query.get("id_community_dest")));
            else owner = store.find("users", "username", query.get("username_user_owner"));
            if (owner == null) throw new ApiError(404, "not_found", "No user " + query.get("username_user_owner"));
            copy.put("username", owner.get("username"));
            copy.put("idUser", owner.get("id"));
            return one("trail", store.create("trails", copy, null));
        }

        private static Map<String, Object> one(String key, Object value) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put(key, value);
            return data;
        }

        /** A list answer: the query's plain parameters, filters and sort applied, then one page. */
        private Map<String, Object> list(String key, List<Map<String, Object>> items) {
            List<Map<String, Object>> kept = new ArrayList<>();
            for (Map<String, Object> item : items)
                if (ListQuery.matches(key.equals("folders") ? counted(item) : item, query)) kept.add(item);
            return ListQuery.page(key, ListQuery.sort(kept, query.get("sort")), query);
        }
    }
}
