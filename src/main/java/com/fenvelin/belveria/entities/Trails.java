/*
 * Holds one trail as a plain bean with getters and setters only, built for Jackson binding and
 * Java serialization. Its ownership, category, media, date and place fields match those of a point
 * of interest, while the trail adds a start point, measures and a geometry. Every instance field
 * is an object type, so any value the JSON omits is null. The getters return the stored objects
 * themselves, so callers share the lists and the geometry map with this entity.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Trail of the platform (server entity, JSON through Jackson): metadata, start point ("depart"),
 * measures in metres and minutes, GeoJSON geometry, owner, categories and administrative place.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Trails implements Serializable, Identifiable<Integer>, Deletable {

    /**
     * Changing this value makes trails serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String description;
    private String lang;
    private Integer idCommunity;
    private Integer idUser;
    private String username;
    private Integer idFolder;
    /**
     * The start point is kept as two boxed Doubles; either can be null, and unboxing a null one
     * throws a NullPointerException.
     */
    private Double departLat;
    private Double departLng;
    /**
     * Whole-number measures: a length of 12500 is 12.5 km and a duration of 150 is two and a half
     * hours. Fractions are lost when these values are computed.
     */
    private Integer length;
    private Integer duration;
    /**
     * The scale of difficulty is not set by this class; it stores whatever integer it is given.
     */
    private Integer difficulty;
    /**
     * Ascent, descent and elevation are separate Integers; no code here derives one from another
     * or from the geometry.
     */
    private Integer ascent;
    private Integer descent;
    private Integer elevation;
    /**
     * A Map<String, Object>, so Jackson keeps the JSON geometry as nested maps and lists rather
     * than typed objects. Readers must cast each value, for example a coordinates entry to a List.
     */
    private Map<String, Object> geometry;
    private String status;
    private Boolean freeAccess;
    /**
     * A Float, so it can hold a fractional value, unlike the Integer rating of a single review.
     */
    private Float rating;
    private Categories mainCategory;
    /**
     * Declared as ArrayList, so Jackson builds an ArrayList for this array.
     */
    private ArrayList<Categories> categories;
    private String iconUrl;
    private String thumbnailUrl;
    private String region;
    private String minimapUrl;
    private ArrayList<Medias> medias;
    private Date creationDate;
    private Date editionDate;
    /**
     * Null while the trail is not deleted; read through the overridden getDeletionDate.
     */
    private Date deletionDate;
    /**
     * Place fields are set one by one with no check that they nest; any of them can be null.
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

    public Double getDepartLat() {
        return departLat;
    }

    public void setDepartLat(Double departLat) {
        this.departLat = departLat;
    }

    public Double getDepartLng() {
        return departLng;
    }

    public void setDepartLng(Double departLng) {
        this.departLng = departLng;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public Integer getAscent() {
        return ascent;
    }

    public void setAscent(Integer ascent) {
        this.ascent = ascent;
    }

    public Integer getDescent() {
        return descent;
    }

    public void setDescent(Integer descent) {
        this.descent = descent;
    }

    public Integer getElevation() {
        return elevation;
    }

    public void setElevation(Integer elevation) {
        this.elevation = elevation;
    }

    /**
     * Returns the stored map itself, so editing the returned map changes this trail's geometry.
     */
    public Map<String, Object> getGeometry() {
        return geometry;
    }

    public void setGeometry(Map<String, Object> geometry) {
        this.geometry = geometry;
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
     * Returns the stored list, not a copy.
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
        // Prints only the id, for example "Trails[id=8]".
        return "Trails[id=" + id + "]";
    }
}
