package com.fenvelin.libs.sityapi.sorting;

import com.vividsolutions.jts.geom.Point;

/**
 * Sort of a list query: a field, a way ("asc" or "desc") and, for a sort by distance, the point the
 * distance is measured from. Sent as sort=field,way[,lng,lat].
 */
public class SortParams {

    private final String fieldName;
    private final String way;
    private final Point point;

    public SortParams(String fieldName, String way) {
        this(fieldName, way, null);
    }

    public SortParams(String fieldName, String way, Point point) {
        this.fieldName = fieldName;
        this.way = way;
        this.point = point;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getWay() {
        return way;
    }

    public Point getPoint() {
        return point;
    }

    /** The value of the sort parameter, e.g. "length,desc" or "depart,asc,4.35,50.85". */
    public String getParamForQueryString() {
        String value = fieldName + "," + way;
        if (point != null) value += "," + point.getX() + "," + point.getY();
        return value;
    }
}
