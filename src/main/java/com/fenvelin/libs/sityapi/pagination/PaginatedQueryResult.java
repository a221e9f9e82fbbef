package com.fenvelin.libs.sityapi.pagination;

import com.fenvelin.libs.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of a list answer: the items under the list key of the data map, converted to the item
 * class on first use, and the paging figures the server sent with them (null when absent).
 */
public class PaginatedQueryResult {

    public static final String KEY_PAGE_NUMBER = "page_number";
    public static final String KEY_MAX_PAGES = "max_pages";
    public static final String KEY_TOTAL_RESULTS = "total_results";

    private final List<?> rawResults;
    private final Class<?> itemClass;
    private ArrayList results;
    private final Integer pageNumber;
    private final Integer maxPages;
    private final Integer totalResults;

    public PaginatedQueryResult(Map<String, Object> data, String listKey, Class<?> itemClass) {
        Object list = data.get(listKey);
        if (list != null && !(list instanceof List))
            throw new IllegalArgumentException("\"" + listKey + "\" is not a list");
        this.rawResults = (List<?>) list;
        this.itemClass = itemClass;
        this.pageNumber = toInteger(data.get(KEY_PAGE_NUMBER));
        this.maxPages = toInteger(data.get(KEY_MAX_PAGES));
        this.totalResults = toInteger(data.get(KEY_TOTAL_RESULTS));
    }

    private static Integer toInteger(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    /** The items of this page (empty when the answer held none). */
    public ArrayList getResults() {
        if (results == null) {
            ArrayList<Object> converted = new ArrayList<Object>();
            if (rawResults != null) {
                for (Object item : rawResults)
                    converted.add(JsonUtils.getObjectMapper().convertValue(item, itemClass));
            }
            results = converted;
        }
        return results;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public Integer getMaxPages() {
        return maxPages;
    }

    public Integer getTotalResults() {
        return totalResults;
    }
}
