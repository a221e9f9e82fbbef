/*
 * Serializable holder of MapsMaptypesgroups entries with lookup by group id. The list passed to
 * the constructor or to setMaptypes is stored by reference, so outside changes to it are seen by
 * getMaptypegroup.
 */
package com.fenvelin.maps.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class GLVMapsMaptypesgroupsList implements Serializable
{
    private ArrayList<MapsMaptypesgroups> maptypesgroups = new ArrayList<MapsMaptypesgroups>();

    public GLVMapsMaptypesgroupsList()
    {

    }

    public GLVMapsMaptypesgroupsList(ArrayList<MapsMaptypesgroups> maptypesgroups)
    {
        this.maptypesgroups = maptypesgroups;
    }

    public ArrayList<MapsMaptypesgroups> getMaptypesgroups()
    {
        return maptypesgroups;
    }

    public void setMaptypes(ArrayList<MapsMaptypesgroups> maptypesgroups)
    {
        this.maptypesgroups = maptypesgroups;
    }

    /**
     * Scans the groups in list order and returns the first one whose id equals the argument. A
     * null argument, no match or an empty list gives null, and groups with a null id never match.
     */
    public MapsMaptypesgroups getMaptypegroup(String maptypegroupId)
    {
        if(maptypegroupId==null)
            return null;

        MapsMaptypesgroups result = null;
        for(MapsMaptypesgroups maptypesgroup : maptypesgroups)
        {
            if(maptypesgroup.getMaptypegroupId()!=null && maptypesgroup.getMaptypegroupId().equals(maptypegroupId))
            {
                result = maptypesgroup;
                break;
            }
        }

        return result;
    }
}
