/*
 * Converts a platform point of interest to the app's Place: CatalogObjectConverters.fill sets the
 * shared catalog fields, then the place's own symbol and description are set.
 */
package com.belveria.data.converters;

import com.belveria.data.Place;
import com.fenvelin.belveria.entities.Pois;

/**
 * Platform point of interest to the app's Place.
 */
public class PlaceConverter extends BasicEntityConverter<Pois, Place> {

    @Override
    public Place convert(Pois in) throws EntityConverterException {
        if (in == null || in.getId() == null) return null;
        Place place = new Place();
        // The entity's thumbnail URL is passed as the icon URL here.
        CatalogObjectConverters.fill(place, in.getId(), in.getName(), in.getThumbnailUrl(),
                CatalogObjectConverters.location(in.getLat(), in.getLng()),
                CatalogObjectConverters.author(in.getIdUser(), in.getUsername(), in.getIdCommunity()),
                in.getCreationDate(), in.getEditionDate(), CatalogObjectConverters.region(in.getRegion(), in.getLocality(), in.getCommune()),
                in.getFreeAccess(), in.getStatus(), CatalogObjectConverters.categories(in.getMainCategory(), in.getCategories()), in.getRating());
        // The entity's icon URL becomes the map symbol instead.
        place.setSymbolUrl(in.getIconUrl());
        place.setDescription(in.getDescription());
        return place;
    }
}
