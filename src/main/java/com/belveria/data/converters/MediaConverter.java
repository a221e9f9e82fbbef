/*
 * Converts a platform media item to the app's Media, which has a location only when both
 * coordinates are set.
 */
package com.belveria.data.converters;

import android.location.Location;

import com.belveria.data.Media;
import com.fenvelin.belveria.entities.Medias;

/**
 * Platform media to the app's Media.
 */
public class MediaConverter extends BasicEntityConverter<Medias, Media> {

    @Override
    public Media convert(Medias in) throws EntityConverterException {
        // Null or id-less media convert to null, and TrailConverter drops these.
        if (in == null || in.getId() == null) return null;
        return new Media(in.getId(), in.getUrl(), in.getTitle(), CatalogObjectConverters.location(in.getLat(), in.getLng()));
    }
}
