/*
 * Serializable holder of a list of MapsMaptypes with lookup by id. The constructor and the setter
 * keep the caller's list itself, not a copy, so later changes to that list show here.
 */
package com.fenvelin.maps.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class GLVMapsMaptypesList implements Serializable
{
    private ArrayList<MapsMaptypes> maptypes = new ArrayList<MapsMaptypes>();

    public GLVMapsMaptypesList()
    {

    }

    public GLVMapsMaptypesList(ArrayList<MapsMaptypes> maptypes)
    {
        this.maptypes = maptypes;
    }

    public ArrayList<MapsMaptypes> getMaptypes()
    {
        return maptypes;
    }

    public void setMaptypes(ArrayList<MapsMaptypes> maptypes)
    {
        this.maptypes = maptypes;
    }

    /**
     * Scans the list in order and returns the first entry whose id equals the argument. A null
     * argument, an empty list or no match gives null, and entries with a null id are skipped.
     */
    public MapsMaptypes getMaptype(String maptypeId)
    {
        if(maptypeId==null)
            return null;

        MapsMaptypes result = null;
        for(MapsMaptypes maptype : maptypes)
        {
            if(maptype.getMaptypeId()!=null && maptype.getMaptypeId().equals(maptypeId))
            {
                result = maptype;
                break;
            }
        }

        return result;
    }
}
