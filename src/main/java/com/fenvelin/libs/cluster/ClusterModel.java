package com.fenvelin.libs.cluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * What a clustered map shows at each zoom level: per level, its elements (single objects and the
 * clusters standing for groups of them).
 */
public class ClusterModel<T> {
    private final TreeMap<Integer, List<T>> mLevels = new TreeMap<>();

    public void setZoomLevel(int zoom, List<T> elements) {
        mLevels.put(zoom, elements);
    }

    /** The elements of one zoom level (none for a level the model has no entry for). */
    public Iterable<T> feedZoomLevel(int zoom) {
        List<T> elements = mLevels.get(zoom);
        return elements != null ? elements : Collections.<T>emptyList();
    }

    /** The elements of every level. */
    public Iterable<T> getAllElements() {
        List<T> all = new ArrayList<>();
        for (List<T> elements : mLevels.values()) all.addAll(elements);
        return all;
    }
}
