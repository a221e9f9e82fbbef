/*
 * Fills the place fields of a ReverseGeocodable from a reverse geocoding lookup of its own
 * latitude and longitude. When the lookup reports failure it throws SityAPIException before
 * touching the object. Otherwise it builds one small entity for each part the result provides and
 * hands it to the matching setter. Parts the result leaves null are skipped, so the object keeps
 * whatever it held for them.
 */
package com.fenvelin.belveria.geocoding;

import com.fenvelin.libs.geocoding.GeocodingResult;
import com.fenvelin.libs.geocoding.GeocodingUtils;
import com.fenvelin.libs.sityapi.SityAPIException;
import com.fenvelin.belveria.entities.AdminAreas1;
import com.fenvelin.belveria.entities.AdminAreas2;
import com.fenvelin.belveria.entities.Communes;
import com.fenvelin.belveria.entities.Countries;
import com.fenvelin.belveria.entities.Localities;

public class Geocoding {


	public static void reverseGeocode(ReverseGeocodable geocodable) throws SityAPIException {
		GeocodingResult result = GeocodingUtils.reverseGeocode(geocodable.getLatitude(), geocodable.getLongitude());
		if (!result.isSucceeded()) {
            throw new SityAPIException("geocoding failed");
        }
        String country = result.getCountry();
        if (country != null) {
        	Countries c = new Countries();
        	// The country code becomes the entity id in upper case, so "fr" is stored as "FR"; the
        	// other parts are stored as names.
        	c.setId(country.toUpperCase());
        	geocodable.setCountry(c);
        }
        if (result.getAdmin_area1() != null) {
        	AdminAreas1 admin1 = new AdminAreas1();
            admin1.setName(result.getAdmin_area1());
            geocodable.setAdmin1(admin1);
        }
        if (result.getAdmin_area2() != null) {
        	AdminAreas2 admin2 = new AdminAreas2();
            admin2.setName(result.getAdmin_area2());
            geocodable.setAdmin2(admin2);
        }
        if (result.getCommune() != null) {
            Communes commune = new Communes();
            commune.setName(result.getCommune());
            geocodable.setCommune(commune);
        }
        if (result.getLocalite() != null) {
        	Localities localite = new Localities();
        	localite.setName(result.getLocalite());
            geocodable.setLocality(localite);        	
        }
		
	}
}
