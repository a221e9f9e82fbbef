/*
 * Keeps trails and places in one objects table, keyed by type and id. Each row holds an offline
 * state and, once stored, the entity's JSON and copies of the fields that lists filter and sort
 * on. getStoredObjects turns a platform query's filters, sort and paging into SQL over those
 * columns and returns the page in the platform's result shape. A second table holds the
 * communities the user may publish in, and it is replaced as a whole.
 */
package com.belveria.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belveria.data.entities.ObjectIndex;
import com.fenvelin.belveria.entities.Communities;
import com.fenvelin.belveria.entities.Pois;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.sityapi.filtering.FilterCriteria;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryParams;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryResult;
import com.fenvelin.libs.sityapi.sorting.SortParams;
import com.fenvelin.libs.util.JsonUtils;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects (trails and places) the user keeps on the device: each one's offline state in the
 * index and, once stored, its platform entity as JSON, with the columns lists are filtered and
 * sorted on. Also the communities the user may publish in.
 */
public class DataDatabase {

    /**
     * The key under which getStoredObjects puts its items and from which PaginatedQueryResult
     * reads them.
     */
    public static final String RESULTS_KEY = "results";

    /**
     * Divides a radius in metres into degrees of latitude. Example: 5566 m gives about 0.05
     * degrees.
     */
    private static final double METERS_PER_DEGREE = 111320.0;

    /** Fields of the platform's queries and the columns that hold them. */
    private static final Map<String, String> COLUMNS = new HashMap<>();

    static {
        // Only fields named here can be filtered or sorted on, so a caller's field name never
        // enters the SQL text itself.
        COLUMNS.put("name", "name");
        COLUMNS.put("creationDate", "creation_date");
        COLUMNS.put("length", "length");
        COLUMNS.put("duration", "duration");
        COLUMNS.put("difficulty", "difficulty");
        COLUMNS.put("rating", "rating");
        COLUMNS.put("category", "category");
    }

    private final SQLiteOpenHelper mHelper;

    DataDatabase(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    private SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    /**
     * @param type ObjectIndex.TYPE_TRAIL or TYPE_PLACE
     * @return the object's state, ObjectIndex.STATE_NOT_STORED when the index does not hold it
     */
    public int getObjectState(String type, int id) {
        Cursor c = db().rawQuery("SELECT state FROM objects WHERE type = ? AND id = ?", new String[]{type, String.valueOf(id)});
        try {
            // An id that was never stored or set reads as STATE_NOT_STORED, not as an error.
            return c.moveToFirst() ? c.getInt(0) : ObjectIndex.STATE_NOT_STORED;
        } finally {
            c.close();
        }
    }

    /**
     * Sets an object's state, entering it in the index when it is not there.
     */
    public void setObjectState(String type, long id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // The update runs first and the insert only when no row matched, so an existing row keeps
        // its data and columns while only its state changes.
        if (db().update("objects", values, "type = ? AND id = ?", new String[]{type, String.valueOf(id)}) == 0) {
            values.put("type", type);
            values.put("id", id);
            // The new index row has no data, so getEntity returns null for it and list queries
            // skip it.
            db().insert("objects", null, values);
        }
    }

    /**
     * @return the rows of the index in the given state
     */
    public ArrayList<ObjectIndex> getObjectsInState(String type, int state) {
        ArrayList<ObjectIndex> rows = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT id FROM objects WHERE type = ? AND state = ?", new String[]{type, String.valueOf(state)});
        try {
            while (c.moveToNext()) rows.add(new ObjectIndex(type, c.getLong(0), state));
        } finally {
            c.close();
        }
        return rows;
    }

    public void storeTrail(Trails trail) throws JsonProcessingException {
        // A trail without a main category gets a null category column, so category filters never
        // match it.
        Integer category = trail.getMainCategory() != null ? trail.getMainCategory().getId() : null;
        store(ObjectIndex.TYPE_TRAIL, trail.getId(), trail.getName(), trail.getDepartLat(), trail.getDepartLng(), trail.getCreationDate(),
                trail.getLength(), trail.getDuration(), trail.getDifficulty(), trail.getRating(), category, trail);
    }

    public void storePlace(Pois place) throws JsonProcessingException {
        Integer category = place.getMainCategory() != null ? place.getMainCategory().getId() : null;
        // Places have no length, duration or difficulty, so those columns stay null and any filter
        // on them excludes every place.
        store(ObjectIndex.TYPE_PLACE, place.getId(), place.getName(), place.getLat(), place.getLng(), place.getCreationDate(),
                null, null, null, place.getRating(), category, place);
    }

    private void store(String type, long id, String name, Double lat, Double lng, Date creationDate, Integer length,
                       Integer duration, Integer difficulty, Float rating, Integer category, Object entity) throws JsonProcessingException {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("id", id);
        // Storing always marks the row STATE_STORED, whatever state it had in the index.
        values.put("state", ObjectIndex.STATE_STORED);
        values.put("name", name);
        values.put("latitude", lat);
        values.put("longitude", lng);
        // Dates are kept as epoch milliseconds so that they sort and compare as numbers.
        values.put("creation_date", creationDate != null ? creationDate.getTime() : null);
        values.put("length", length);
        values.put("duration", duration);
        values.put("difficulty", difficulty);
        values.put("rating", rating);
        values.put("category", category);
        values.put("data", JsonUtils.getObjectMapper().writeValueAsString(entity));
        // With CONFLICT_REPLACE, a row that clashes on a unique key is replaced rather than the
        // insert failing.
        db().insertWithOnConflict("objects", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return the stored entity of an object, or null when the device holds none
     */
    public <T> T getEntity(String type, long id, Class<T> entityClass) throws IOException {
        // Index-only rows, whose data is NULL, are skipped, so they count as not on the device.
        Cursor c = db().rawQuery("SELECT data FROM objects WHERE type = ? AND id = ? AND data IS NOT NULL", new String[]{type, String.valueOf(id)});
        try {
            return c.moveToFirst() ? JsonUtils.getObjectMapper().readValue(c.getString(0), entityClass) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Drops an object from the device, index row included.
     */
    public void removeObject(String type, long id) {
        // The index entry and the stored data share one row, so both go at once.
        db().delete("objects", "type = ? AND id = ?", new String[]{type, String.valueOf(id)});
    }

    /**
     * One page of the stored objects of a type, filtered and sorted like a platform query.
     * Filters on fields the database does not hold are not applied.
     *
     * @return the page, its items (the entities' JSON trees) under RESULTS_KEY
     */
    public PaginatedQueryResult getStoredObjects(String type, PaginatedQueryParams page, SortParams sort,
                                                 List<FilterCriteria> filters, Class<?> itemClass) throws IOException {
        // Pages list only stored objects; index rows in any other state never appear.
        StringBuilder where = new StringBuilder("type = ? AND state = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(type);
        args.add(String.valueOf(ObjectIndex.STATE_STORED));
        if (filters != null) {
            for (FilterCriteria filter : filters) appendFilter(filter, where, args);
        }

        int total;
        // The total uses the same filters but no paging, so it can give the page count.
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM objects WHERE " + where, args.toArray(new String[0]));
        try {
            c.moveToFirst();
            total = c.getInt(0);
        } finally {
            c.close();
        }

        StringBuilder sql = new StringBuilder("SELECT data FROM objects WHERE ").append(where);
        ArrayList<String> queryArgs = new ArrayList<>(args);
        // The sort arguments go after the filter arguments because ORDER BY follows WHERE and
        // placeholders bind in order.
        appendOrder(sort, sql, queryArgs);
        // With no page, or a size that is not positive, the whole result is one page; the max with
        // 1 keeps the size above zero when nothing matches. Example: 23 matches, size 10, page 3
        // gives offset 20.
        int pageSize = page != null && page.getPageSize() > 0 ? page.getPageSize() : Math.max(total, 1);
        // Page numbers start at 1, and anything lower reads as the first page.
        int pageNumber = page != null ? Math.max(page.getPageNumber(), 1) : 1;
        sql.append(" LIMIT ? OFFSET ?");
        queryArgs.add(String.valueOf(pageSize));
        queryArgs.add(String.valueOf((pageNumber - 1) * pageSize));

        ArrayList<Object> items = new ArrayList<>();
        // Each item is read as a generic map, and itemClass is passed to PaginatedQueryResult with
        // them.
        c = db().rawQuery(sql.toString(), queryArgs.toArray(new String[0]));
        try {
            while (c.moveToNext()) items.add(JsonUtils.getObjectMapper().readValue(c.getString(0), Map.class));
        } finally {
            c.close();
        }

        Map<String, Object> data = new HashMap<>();
        data.put(RESULTS_KEY, items);
        data.put(PaginatedQueryResult.KEY_PAGE_NUMBER, pageNumber);
        // Ceiling division with a floor of 1: 23 matches at size 10 give 3 pages, and 0 matches
        // still give one empty page.
        data.put(PaginatedQueryResult.KEY_MAX_PAGES, Math.max(1, (total + pageSize - 1) / pageSize));
        data.put(PaginatedQueryResult.KEY_TOTAL_RESULTS, total);
        return new PaginatedQueryResult(data, RESULTS_KEY, itemClass);
    }

    private static void appendFilter(FilterCriteria filter, StringBuilder where, ArrayList<String> args) {
        List<String> values = filter.getValues();
        // An around filter lists longitude, latitude and radius in metres, in that order; with
        // fewer values it is dropped.
        if (FilterCriteria.OPERATOR_AROUND.equals(filter.getOperator())) {
            if (values.size() < 3) return;
            double lng = Double.parseDouble(values.get(0));
            double lat = Double.parseDouble(values.get(1));
            double radius = Double.parseDouble(values.get(2)) / METERS_PER_DEGREE;
            where.append(" AND ").append(distanceExpression(lat, lng, args)).append(" <= ?");
            // The squared radius in degrees is compared with the squared distance, so the SQL
            // needs no square root.
            args.add(String.valueOf(radius * radius));
            return;
        }
        // Unknown fields and empty value lists are ignored rather than failing the query.
        String column = COLUMNS.get(filter.getFieldName());
        if (column == null || values.isEmpty()) return;
        // Values bind as strings, and an operator other than these four adds nothing.
        switch (filter.getOperator()) {
            case FilterCriteria.OPERATOR_MIN:
                where.append(" AND ").append(column).append(" >= ?");
                args.add(values.get(0));
                break;
            case FilterCriteria.OPERATOR_MAX:
                where.append(" AND ").append(column).append(" <= ?");
                args.add(values.get(0));
                break;
            case FilterCriteria.OPERATOR_BETWEEN:
                if (values.size() < 2) return;
                where.append(" AND ").append(column).append(" BETWEEN ? AND ?");
                args.add(values.get(0));
                args.add(values.get(1));
                break;
            case FilterCriteria.OPERATOR_IN:
                where.append(" AND ").append(column).append(" IN (");
                // One placeholder per value. Example: the values [3, 5] append IN (?, ?).
                for (int i = 0; i < values.size(); i++) {
                    where.append(i == 0 ? "?" : ", ?");
                    args.add(values.get(i));
                }
                where.append(")");
                break;
        }
    }

    private static void appendOrder(SortParams sort, StringBuilder sql, ArrayList<String> args) {
        if (sort == null || sort.getFieldName() == null) return;
        String way = "desc".equals(sort.getWay()) ? " DESC" : " ASC";
        // Sorting by a point puts rows without coordinates last, since latitude IS NULL is 0
        // before 1. The point's y is the latitude and its x the longitude.
        if (sort.getPoint() != null) {
            sql.append(" ORDER BY latitude IS NULL, ").append(distanceExpression(sort.getPoint().getY(), sort.getPoint().getX(), args)).append(way);
            return;
        }
        String column = COLUMNS.get(sort.getFieldName());
        // Field names that start with name fall back to the name column; other unknown fields
        // leave the order unset.
        if (column == null && sort.getFieldName().startsWith("name")) column = "name";
        if (column != null) sql.append(" ORDER BY ").append(column).append(way);
    }

    /**
     * The squared distance in degrees of latitude from a point (equirectangular, good for sorting
     * and for radii of a few hundred kilometres).
     */
    private static String distanceExpression(double lat, double lng, ArrayList<String> args) {
        // Longitude differences are scaled by the cosine of the point's latitude so that a degree
        // east counts at its ground length there. Example: at latitude 60 the scale is 0.5.
        String scale = String.valueOf(Math.cos(Math.toRadians(lat)));
        // These six arguments match the six placeholders of the returned expression in order, so
        // the caller must add the expression to the SQL where these arguments fall.
        args.add(String.valueOf(lat));
        args.add(String.valueOf(lat));
        args.add(String.valueOf(lng));
        args.add(scale);
        args.add(String.valueOf(lng));
        args.add(scale);
        return "((latitude - ?) * (latitude - ?) + ((longitude - ?) * ?) * ((longitude - ?) * ?))";
    }

    /**
     * @return the communities the signed-in user may publish in
     */
    public ArrayList<Communities> getUserPublishingRights() {
        ArrayList<Communities> communities = new ArrayList<>();
        // Ordering by id gives the same order on every read.
        Cursor c = db().rawQuery("SELECT data FROM publishing_rights ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                communities.add(JsonUtils.getObjectMapper().readValue(c.getString(0), Communities.class));
            }
        } catch (IOException e) {
            // Unreadable stored JSON is raised as an unchecked exception.
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return communities;
    }

    /**
     * Replaces the communities the signed-in user may publish in.
     */
    public void setUserPublishingRights(List<Communities> communities) throws JsonProcessingException {
        SQLiteDatabase db = db();
        // The delete and the inserts run in one transaction, so a failure such as a JSON error
        // leaves the earlier list in place.
        db.beginTransaction();
        try {
            db.delete("publishing_rights", null, null);
            for (Communities community : communities) {
                ContentValues values = new ContentValues();
                values.put("id", community.getId());
                values.put("data", JsonUtils.getObjectMapper().writeValueAsString(community));
                db.insert("publishing_rights", null, values);
            }
            // Without this mark, endTransaction rolls the changes back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
