/*
 * Part of the platform API stand-in (PlatformApi): the list rules of the stub server, read from
 * the query string as the app's client writes it: plain parameters (id_community, type, idign,
 * include_demo, include_dev), filter=field,operator,values... (FilterCriteria),
 * sort=field,way[,lng,lat] (SortParams) and page_number/page_size/last_result_id
 * (PaginatedQueryParams).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ListQuery {

    static boolean matches(Map<String, Object> item, Map<String, String> query) {
        if (query.containsKey("id_community") && !String.valueOf(item.get("idCommunity")).equals(query.get("id_community"))) return false;
        if (query.containsKey("idign") && !String.valueOf(item.get("idign")).equals(query.get("idign"))) return false;
        if (query.containsKey("type") && item.containsKey("type") && !String.valueOf(item.get("type")).equals(query.get("type"))) return false;
        if ("0".equals(query.get("include_demo")) && Boolean.TRUE.equals(item.get("demo"))) return false;
        if ("0".equals(query.get("include_dev")) && Boolean.TRUE.equals(item.get("dev"))) return false;
        if (query.containsKey("filter")) {
            for (String filter : query.get("filter").split("\n"))
                if (!matchesFilter(item, filter.split(","))) return false;
        }
        return true;
    }

    private static boolean matchesFilter(Map<String, Object> item, String[] f) {
        String field = f[0];
        switch (f[1]) {
            case "in": {
                List<String> values = new ArrayList<>();
                for (int i = 2; i < f.length; i++) values.add(f[i]);
                Object value = item.get(field);
                for (Object one : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
                    Object key = one instanceof Map ? ((Map<?, ?>) one).get("id") : one;
                    if (values.contains(String.valueOf(key))) return true;
                }
                return false;
            }
            case "min":
                return number(item.get(field)) != null && number(item.get(field)) >= Double.parseDouble(f[2]);
            case "max":
                return number(item.get(field)) != null && number(item.get(field)) <= Double.parseDouble(f[2]);
            case "between":
                return number(item.get(field)) != null && number(item.get(field)) >= Double.parseDouble(f[2])
                        && number(item.get(field)) <= Double.parseDouble(f[3]);
            case "around": {
                Double distance = distance(item, field, Double.parseDouble(f[2]), Double.parseDouble(f[3]));
                return distance != null && distance <= Double.parseDouble(f[4]);
            }
            default:
                throw new IllegalArgumentException("Unknown filter operator " + f[1]);
        }
    }

    private static Double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    /** Metres from (lng, lat) to the item's point: "depart" (departLat/Lng) or "location" (lat/lng). */
    private static Double distance(Map<String, Object> item, String field, double lng, double lat) {
        Double itemLat = number(item.get(field.equals("depart") ? "departLat" : "lat"));
        Double itemLng = number(item.get(field.equals("depart") ? "departLng" : "lng"));
        if (itemLat == null || itemLng == null) return null;
        double dLat = Math.toRadians(itemLat - lat), dLng = Math.toRadians(itemLng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(itemLat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Sorted by sort=field,way[,lng,lat] (missing values last); unsorted without it. */
    static List<Map<String, Object>> sort(List<Map<String, Object>> items, String sort) {
        if (sort == null) return items;
        final String[] s = sort.split(",");
        final boolean desc = s.length > 1 && s[1].equals("desc");
        Comparator<Map<String, Object>> order = new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                Comparable va = key(a), vb = key(b);
                if (va == null || vb == null) return va == vb ? 0 : va == null ? 1 : -1;
                return desc ? vb.compareTo(va) : va.compareTo(vb);
            }

            private Comparable key(Map<String, Object> item) {
                if (s.length > 3) return distance(item, s[0], Double.parseDouble(s[2]), Double.parseDouble(s[3]));
                Object value = item.containsKey(s[0]) || !s[0].startsWith("name") ? item.get(s[0]) : item.get("name");
                if (value instanceof Number) return ((Number) value).doubleValue();
                return value instanceof String ? ((String) value).toLowerCase() : null;
            }
        };
        List<Map<String, Object>> sorted = new ArrayList<>(items);
        Collections.sort(sorted, order);
        return sorted;
    }

    /**
     * One page of the items under key, with page_number, max_pages and total_results. With
     * last_result_id of an item of the list, the page starts after that item, else at
     * (page_number - 1) * page_size. Without page_size, all items on page 1.
     */
    static Map<String, Object> page(String key, List<Map<String, Object>> items, Map<String, String> query) {
        int total = items.size();
        int size = query.containsKey("page_size") ? Integer.parseInt(query.get("page_size")) : Math.max(total, 1);
        int number = query.containsKey("page_number") ? Integer.parseInt(query.get("page_number")) : 1;
        int from = (number - 1) * size;
        if (query.containsKey("last_result_id")) {
            for (int i = 0; i < items.size(); i++)
                if (String.valueOf(items.get(i).get("id")).equals(query.get("last_result_id"))) from = i + 1;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, items.subList(Math.min(Math.max(from, 0), total), Math.min(Math.max(from, 0) + size, total)));
        data.put("page_number", number);
        data.put("max_pages", (total + size - 1) / size);
        data.put("total_results", total);
        return data;
    }
}
