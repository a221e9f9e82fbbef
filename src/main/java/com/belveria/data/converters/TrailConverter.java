/*
 * Converts a platform trail to the app's Trail. CatalogObjectConverters supplies the shared
 * catalog fields, with the departure point as the location. The trail's measures are then copied,
 * and one activity is built per category. Description, trace and media are built only when
 * setWithDetails(true) was called first, and the flag stays on the instance for later conversions.
 */
package com.belveria.data.converters;

import com.belveria.data.Category;
import com.belveria.data.Media;
import com.belveria.data.Trace;
import com.belveria.data.Trail;
import com.belveria.data.TrailActivity;
import com.belveria.data.TrailDetails;
import com.fenvelin.belveria.entities.Medias;
import com.fenvelin.belveria.entities.Trails;

import java.util.ArrayList;

/**
 * Platform trail to the app's Trail: one activity per category, the trail's difficulty and
 * duration on the main one; with the details when asked (the trace from the GeoJSON line or lines of
 * the geometry).
 */
public class TrailConverter extends BasicEntityConverter<Trails, Trail> {

    /**
     * Kept across calls, so a reused converter keeps building details until the flag is set back
     * to false.
     */
    private boolean mWithDetails;

    /**
     * @param withDetails true also builds the details (description, trace, photos), for a details answer
     */
    public TrailConverter setWithDetails(boolean withDetails) {
        mWithDetails = withDetails;
        return this;
    }

    @Override
    public Trail convert(Trails in) throws EntityConverterException {
        if (in == null || in.getId() == null) return null;
        Trail trail = new Trail();
        // Kept in a local because the activities below are built from this same ordered list.
        ArrayList<Category> categories = CatalogObjectConverters.categories(in.getMainCategory(), in.getCategories());
        CatalogObjectConverters.fill(trail, in.getId(), in.getName(), in.getThumbnailUrl(),
                CatalogObjectConverters.location(in.getDepartLat(), in.getDepartLng()),
                CatalogObjectConverters.author(in.getIdUser(), in.getUsername(), in.getIdCommunity()),
                in.getCreationDate(), in.getEditionDate(), CatalogObjectConverters.region(in.getRegion(), in.getLocality(), in.getCommune()),
                in.getFreeAccess(), in.getStatus(), categories, in.getRating());
        trail.setDistance(in.getLength());
        trail.setMainDuration(in.getDuration());
        trail.setMainDifficulty(in.getDifficulty());
        trail.setAscent(in.getAscent());
        trail.setDescent(in.getDescent());
        // Index 0 is the main category, so only that activity carries the trail's difficulty and
        // duration. The other activities, and a main one whose value is null, get -1. Example:
        // categories [hiking, running] with difficulty 2 and duration null give (hiking, 2, -1)
        // and (running, -1, -1).
        for (int i = 0; i < categories.size(); i++) {
            boolean main = i == 0;
            trail.getActivities().add(new TrailActivity(categories.get(i),
                    main && in.getDifficulty() != null ? in.getDifficulty() : -1,
                    main && in.getDuration() != null ? in.getDuration() : -1));
        }
        // Name and description are recorded under the entity's language only when it has one.
        if (in.getLang() != null) {
            trail.getLocalizedInfoTitle().set(in.getLang(), in.getName());
            trail.getLocalizedInfoDescription().set(in.getLang(), in.getDescription());
        }
        if (mWithDetails) {
            TrailDetails details = new TrailDetails();
            details.setDescription(in.getDescription());
            details.setTrace(Trace.fromGeometry(in.getGeometry()));
            if (in.getMedias() != null) {
                ArrayList<Media> media = new ArrayList<>();
                MediaConverter converter = new MediaConverter();
                for (Medias entity : in.getMedias()) {
                    Media m = converter.convert(entity);
                    if (m != null) media.add(m);
                }
                details.setMedia(media);
            }
            trail.setDetails(details);
        }
        return trail;
    }
}
