/*
 * Stand-in for the reverse geocoding service (see README): GET /geocoding/reverse?lat=..&lng=..
 * answers the places of the seed geocoding.csv (next to this file) nearest the point, within
 * 40 km: {"status":"OK","country":..,"admin_area1":..,"admin_area2":..,"commune":..,"localite":..},
 * or {"status":"ZERO_RESULTS"} when no seed place is near.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GeocodingHandler implements HttpHandler {
    static final String SEED = "stubs/stubserver/geocoding.csv";
    static final double MAX_DISTANCE_KM = 40;
    private static final String[] KEYS = {"country", "admin_area1", "admin_area2", "commune", "localite"};

    private final List<String[]> places = new ArrayList<>();

    GeocodingHandler() throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("user.dir"), SEED), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) places.add(line.split(";"));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            String[] nearest = null;
            double best = MAX_DISTANCE_KM;
            for (String[] place : places) {
                double d = distanceKm(lat, lng, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
                if (d <= best) {
                    best = d;
                    nearest = place;
                }
            }
            if (nearest == null) {
                answer.put("status", "ZERO_RESULTS");
            } else {
                answer.put("status", "OK");
                for (int i = 0; i < KEYS.length; i++) answer.put(KEYS[i], nearest[i + 2]);
            }
        } catch (RuntimeException e) {
            StubServer.send(exchange, 400, "text/plain", "lat and lng are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(exchange, 200, "application/json", new ObjectMapper().writeValueAsBytes(answer));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
