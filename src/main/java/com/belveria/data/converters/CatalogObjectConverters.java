/*
 * Static helpers that the trail, place and media converters call to build the parts of a catalog
 * object they share: a Location from two coordinates, an owner, an ordered category list and a
 * region. fill then copies these onto the object and puts defaults in place of missing values.
 */
package com.belveria.data.converters;

import android.location.Location;

import com.belveria.data.Category;
import com.belveria.data.Community;
import com.belveria.data.STCatalogObject;
import com.belveria.data.STCatalogObjectOwner;
import com.belveria.data.User;
import com.fenvelin.belveria.entities.Categories;
import com.fenvelin.belveria.entities.Communes;
import com.fenvelin.belveria.entities.Localities;

import java.util.ArrayList;
import java.util.Date;

/**
 * What the trail and place converters share.
 */
final class CatalogObjectConverters {

    private CatalogObjectConverters() {
    }

    /**
     * Both coordinates must be present; if either is missing there is no location, so no object
     * ends up with half a position. The provider string only labels the fix.
     */
    static Location location(Double lat, Double lng) {
        if (lat == null || lng == null) return null;
        Location location = new Location("belveria");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /**
     * The user who made the object, else the community it belongs to.
     */
    static STCatalogObjectOwner author(Integer idUser, String username, Integer idCommunity) {
        // A user id wins over a community id, and the community gets only its id here, with no
        // name.
        if (idUser != null) return new User(idUser, username);
        if (idCommunity != null) return new Community(idCommunity, null);
        return null;
    }

    /**
     * The main category first, then the others.
     */
    static ArrayList<Category> categories(Categories main, ArrayList<Categories> all) throws EntityConverterException {
        CategoryConverter converter = new CategoryConverter();
        ArrayList<Category> categories = new ArrayList<>();
        Category mainCategory = converter.convert(main);
        // The main category goes in first so that it sits at index 0, which TrailConverter reads
        // as the main activity.
        if (mainCategory != null) categories.add(mainCategory);
        if (all != null) {
            for (Categories entity : all) {
                Category category = converter.convert(entity);
                // A category already in the list, as Category.equals sees it, is skipped, so a
                // main category that is repeated in all appears only once.
                if (category != null && !categories.contains(category)) categories.add(category);
            }
        }
        return categories;
    }

    /**
     * The region the platform gave, else the locality or commune.
     */
    static String region(String region, Localities locality, Communes commune) {
        if (region != null) return region;
        if (locality != null && locality.getName() != null) return locality.getName();
        if (commune != null) return commune.getName();
        return null;
    }

    static void fill(STCatalogObject object, Integer id, String name, String iconUrl, Location location, STCatalogObjectOwner author,
                     Date creationDate, Date editionDate, String region, Boolean freeAccess, String status,
                     ArrayList<Category> categories, Float rating) {
        object.setID(id);
        object.setName(name);
        object.setIconUrl(iconUrl);
        object.setLocation(location);
        object.setAuthor(author);
        object.setCreationDate(creationDate);
        object.setEditionDate(editionDate);
        object.setRegion(region);
        // A null flag counts as not on free access.
        object.setOnFreeAccess(freeAccess != null && freeAccess);
        // Any status other than the private one, null included, makes the object public.
        object.setVisibility(STCatalogObject.VISIBILITY_PRIVATE.equals(status) ? STCatalogObject.VISIBILITY_PRIVATE : STCatalogObject.VISIBILITY_PUBLIC);
        object.setCategories(categories);
        // A missing rating becomes -1.
        object.setRating(rating != null ? rating : -1);
    }
}
