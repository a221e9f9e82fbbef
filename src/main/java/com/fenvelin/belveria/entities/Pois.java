/*
 * Holds one point of interest as a plain bean for Jackson JSON binding and Java serialization,
 * with no logic beyond getters and setters. Every instance field has a boxed or object type, so
 * any of them is null when the JSON omits it. The class annotation makes Jackson skip JSON
 * properties that have no matching setter, so extra server fields do not fail parsing. The id and
 * the deletion date are read through overridden supertype methods; every other value is stored and
 * returned exactly as given, lists included.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Point of interest of the platform (server entity): location, owner, categories and administrative place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Pois implements Serializable, Identifiable<Integer>, Deletable {

    /**
     * Java serialization compares this value when reading a stream back, so changing it makes
     * instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer so that an unsaved point can carry a null id; getId returns it unchanged, null
     * included.
     */
    private Integer id;
    private String name;
    private String description;
    private String lang;
    private Integer idCommunity;
    private Integer idUser;
    /**
     * Kept next to idUser as a separate value; the two are set independently and nothing here
     * keeps them consistent.
     */
    private String username;
    private Integer idFolder;
    private Integer idTrail;
    /**
     * Latitude and longitude are boxed Doubles, so either can be null; unboxing them into double
     * arithmetic throws a NullPointerException in that case.
     */
    private Double lat;
    private Double lng;
    private String status;
    private Boolean freeAccess;
    /**
     * A Float, unlike the Integer rating of a single review, so it can hold a fractional value
     * such as 3.5.
     */
    private Float rating;
    /**
     * The main category is stored apart from the categories list, and no code here checks that it
     * also appears in that list.
     */
    private Categories mainCategory;
    /**
     * Declared as ArrayList rather than List, so Jackson builds an ArrayList when it reads the
     * JSON array.
     */
    private ArrayList<Categories> categories;
    private String iconUrl;
    private String thumbnailUrl;
    private String region;
    private String minimapUrl;
    /**
     * Like categories, the getter hands out this same list object, so adding to the returned list
     * changes this point.
     */
    private ArrayList<Medias> medias;
    private Date creationDate;
    private Date editionDate;
    /**
     * Stays null while the point is not deleted; getDeletionDate returns it as is.
     */
    private Date deletionDate;
    /**
     * These five place fields are independent setters with no check that the areas nest inside the
     * country; any of them can be null.
     */
    private Countries country;
    private AdminAreas1 admin1;
    private AdminAreas2 admin2;
    private Communes commune;
    private Localities locality;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Integer getIdCommunity() {
        return idCommunity;
    }

    public void setIdCommunity(Integer idCommunity) {
        this.idCommunity = idCommunity;
    }

    public Integer getIdUser() {
        return idUser;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getIdFolder() {
        return idFolder;
    }

    public void setIdFolder(Integer idFolder) {
        this.idFolder = idFolder;
    }

    public Integer getIdTrail() {
        return idTrail;
    }

    public void setIdTrail(Integer idTrail) {
        this.idTrail = idTrail;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getFreeAccess() {
        return freeAccess;
    }

    public void setFreeAccess(Boolean freeAccess) {
        this.freeAccess = freeAccess;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public Categories getMainCategory() {
        return mainCategory;
    }

    public void setMainCategory(Categories mainCategory) {
        this.mainCategory = mainCategory;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that sorts or edits it changes this
     * entity.
     */
    public ArrayList<Categories> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Categories> categories) {
        this.categories = categories;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMinimapUrl() {
        return minimapUrl;
    }

    public void setMinimapUrl(String minimapUrl) {
        this.minimapUrl = minimapUrl;
    }

    public ArrayList<Medias> getMedias() {
        return medias;
    }

    public void setMedias(ArrayList<Medias> medias) {
        this.medias = medias;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getEditionDate() {
        return editionDate;
    }

    public void setEditionDate(Date editionDate) {
        this.editionDate = editionDate;
    }

    /**
     * Overrides a supertype method, so generic code can read the deletion date without knowing the
     * concrete class.
     */
    @Override
    public Date getDeletionDate() {
        return deletionDate;
    }

    public void setDeletionDate(Date deletionDate) {
        this.deletionDate = deletionDate;
    }

    public Countries getCountry() {
        return country;
    }

    public void setCountry(Countries country) {
        this.country = country;
    }

    public AdminAreas1 getAdmin1() {
        return admin1;
    }

    public void setAdmin1(AdminAreas1 admin1) {
        this.admin1 = admin1;
    }

    public AdminAreas2 getAdmin2() {
        return admin2;
    }

    public void setAdmin2(AdminAreas2 admin2) {
        this.admin2 = admin2;
    }

    public Communes getCommune() {
        return commune;
    }

    public void setCommune(Communes commune) {
        this.commune = commune;
    }

    public Localities getLocality() {
        return locality;
    }

    public void setLocality(Localities locality) {
        this.locality = locality;
    }

    @Override
    public String toString() {
        // Prints only the id, so two points with the same id look the same in logs; a point with
        // no id prints as "Pois[id=null]".
        return "Pois[id=" + id + "]";
    }
}
