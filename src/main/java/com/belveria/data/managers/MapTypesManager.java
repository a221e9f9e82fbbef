/*
 * Resolves which map type the app should display and turns it into the forms other code uses.
 * getCurrentEntityMaptype reads the stored id from preferences and loads that entity from the map
 * database. It falls back to the database default when no id is stored, nothing matches, or the
 * match is not subscribed. The other methods convert that entity into a Maptype or its TMS
 * downloadable type, and pass a null entity through as null.
 */
package com.belveria.data.managers;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.maptypes.TMSDownloadableMapType;
import com.fenvelin.libs.prefs.GLVPreferenceManager;
import com.fenvelin.maps.entities.MapsMaptypes;
import com.belveria.data.Maptype;
import com.belveria.data.converters.MaptypeConverter;
import com.belveria.data.db.DatabaseHelper;

public class MapTypesManager {

    public MapsMaptypes getCurrentEntityMaptype(){
        GLVPreferenceManager preferences = App.getPreferences();
        MapsMaptypes mapsMaptypes = null;
        String mapTypeId = preferences.getString("app.map.maptype", null);
        if(mapTypeId != null){
            mapsMaptypes = DatabaseHelper.getMapDatabase().getMaptype(mapTypeId);
        }

        // A stored id only counts if its entity exists and is subscribed; otherwise the default
        // entity is used.
        if(mapsMaptypes == null || !mapsMaptypes.isSubscribed()){
            mapsMaptypes = DatabaseHelper.getMapDatabase().getDefaultMaptype();
            App.getPreferences().putString("app.debug.mapType", mapsMaptypes.getMaptypeId());
        }
        return mapsMaptypes;
    }

    public Maptype getMapType(MapsMaptypes mapsMaptypes){
        Maptype maptype = null;
        if(mapsMaptypes != null) maptype = new MaptypeConverter().convert(mapsMaptypes);
        return maptype;
    }

    public TMSDownloadableMapType getTMSMapType(MapsMaptypes mapsMaptypes){
        TMSDownloadableMapType tmsDownloadableMapType = null;
        if(mapsMaptypes != null){
            tmsDownloadableMapType = getMapType(mapsMaptypes).getTMSMaptype();
        }
        return tmsDownloadableMapType;
    }

    public TMSDownloadableMapType getCurrentTMSMapType(){
        return getTMSMapType(getCurrentEntityMaptype());
    }

    public Maptype getCurrentMaptype(){
        return getMapType(getCurrentEntityMaptype());
    }
}
