/*
 * Part of the platform API stand-in (PlatformApi): the entities of one platform level, by
 * collection and id, first read from the seed, then as posted; and the signals (one per change)
 * that the long poll hands out.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    private static final long SIGNAL_WAIT_MS = 60000;

    private final Map<String, LinkedHashMap<Integer, Map<String, Object>>> collections = new HashMap<>();
    private int nextId = 1;
    private final List<Map<String, Object>> signals = new ArrayList<>();
    private final Map<String, Integer> signalsSeen = new HashMap<>();

    Store(Map<String, List<Map<String, Object>>> seed) {
        for (Map.Entry<String, List<Map<String, Object>>> collection : seed.entrySet()) {
            for (Map<String, Object> item : collection.getValue()) {
                int id = ((Number) item.get("id")).intValue();
                items(collection.getKey()).put(id, item);
                nextId = Math.max(nextId, id + 1);
            }
        }
    }

    private LinkedHashMap<Integer, Map<String, Object>> items(String collection) {
        LinkedHashMap<Integer, Map<String, Object>> items = collections.get(collection);
        if (items == null) collections.put(collection, items = new LinkedHashMap<>());
        return items;
    }

    List<Map<String, Object>> all(String collection) {
        return new ArrayList<>(items(collection).values());
    }

    Map<String, Object> get(String collection, int id) {
        return items(collection).get(id);
    }

    List<Map<String, Object>> where(String collection, String field, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : items(collection).values())
            if (String.valueOf(value).equals(String.valueOf(item.get(field)))) found.add(item);
        return found;
    }

    Map<String, Object> find(String collection, String field, Object value) {
        List<Map<String, Object>> found = where(collection, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user (of "users") whose session holds this token, null for none. */
    Map<String, Object> userOfToken(String token) {
        Map<String, Object> session = token == null ? null : find("sessions", "token", token);
        return session == null ? null : find("users", "username", session.get("username"));
    }

    /** Stores a new item with a new id; the owner, when given, becomes its user unless it names one. */
    Map<String, Object> create(String collection, Map<String, Object> item, Map<String, Object> owner) {
        item = new LinkedHashMap<>(item);
        item.put("id", nextId++);
        if (owner != null && item.get("username") == null) {
            item.put("username", owner.get("username"));
            item.put("idUser", owner.get("id"));
        }
        if (!item.containsKey("creationDate")) item.put("creationDate", System.currentTimeMillis());
        items(collection).put((Integer) item.get("id"), item);
        signal("created", collection, item);
        return item;
    }

    /** Sets the given fields of an item (its id stays). */
    Map<String, Object> update(String collection, int id, Map<String, Object> fields) {
        Map<String, Object> item = items(collection).get(id);
        item.putAll(fields);
        item.put("id", id);
        item.put("editionDate", System.currentTimeMillis());
        signal("updated", collection, item);
        return item;
    }

    void delete(String collection, int id) {
        Map<String, Object> item = items(collection).remove(id);
        if (item != null) signal("deleted", collection, item);
    }

    private void signal(String type, String collection, Map<String, Object> item) {
        Map<String, Object> signal = new LinkedHashMap<>();
        signal.put("id", signals.size() + 1);
        signal.put("type", type);
        signal.put("target", collection + "/" + item.get("id"));
        signal.put("date", System.currentTimeMillis());
        signals.add(signal);
        notifyAll();
    }

    /**
     * The long poll: the next signal this token has not had yet (signals from its first poll on),
     * waiting for one up to a minute; an empty answer after that.
     */
    synchronized Map<String, Object> waitForSignal(String token) {
        String key = String.valueOf(token);
        if (!signalsSeen.containsKey(key)) signalsSeen.put(key, signals.size());
        long end = System.currentTimeMillis() + SIGNAL_WAIT_MS;
        while (signalsSeen.get(key) >= signals.size() && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        int seen = signalsSeen.get(key);
        if (seen < signals.size()) {
            data.put("asyncMessage", signals.get(seen));
            signalsSeen.put(key, seen + 1);
        }
        return data;
    }
}
