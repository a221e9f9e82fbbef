/*
 * Stand-in for Google Maps (play-services-maps), which can't be had here (see README): called
 * members only, kept as plain state.
 */
package com.google.android.gms.maps.model;


import java.util.Collection;

/**
 * What the stand-in's map objects share: an id, the visible flag, the z-index, and the map's list
 * they leave on remove().
 */
public abstract class MapObject {
    private final String id;
    private final Collection<? super MapObject> owner;
    boolean visible = true;
    float zIndex;

    protected MapObject(String id, Collection<? super MapObject> owner) {
        this.id = id;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }
}
