package com.fenvelin.belveria.geocoding;

import com.fenvelin.belveria.entities.AdminAreas1;
import com.fenvelin.belveria.entities.AdminAreas2;
import com.fenvelin.belveria.entities.Communes;
import com.fenvelin.belveria.entities.Countries;
import com.fenvelin.belveria.entities.Localities;

/**
 * An object whose administrative place (country, areas, commune, locality) is found from its
 * coordinates.
 */
public interface ReverseGeocodable {
    double getLatitude();

    double getLongitude();

    void setCountry(Countries country);

    void setAdmin1(AdminAreas1 admin1);

    void setAdmin2(AdminAreas2 admin2);

    void setCommune(Communes commune);

    void setLocality(Localities locality);
}
