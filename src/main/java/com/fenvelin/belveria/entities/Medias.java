/*
 * Jackson-bound bean for a media item: the trail, POI and user ids it belongs to, a title and
 * description, URLs for the file and its thumbnail, a MIME type, a position and dates. Its Integer
 * id is the Identifiable key, and its deletion date makes it Deletable. Unknown JSON fields are
 * ignored.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * Photo or other media attached to a trail or a POI.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Medias implements Serializable, Identifiable<Integer>, Deletable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Two boxed owner ids rather than one. The bean does not force exactly one to be set, so
     * callers should test each for null.
     */
    private Integer idTrail;
    private Integer idPoi;
    private Integer idUser;
    private String title;
    private String description;
    /**
     * Two separate addresses, so a list can load the small thumbnail while only a full view
     * fetches url; either may be null.
     */
    private String url;
    private String thumbnailUrl;
    /**
     * A plain string such as the type the server reports; callers choose how to display the media
     * from it, since the bean keeps no enum.
     */
    private String mimeType;
    /**
     * Boxed, so a media item without a position has null coordinates; check both before placing it
     * on a map.
     */
    private Double lat;
    private Double lng;
    private Date creationDate;
    /**
     * Read through Deletable. A set date marks a deleted media item that still has its row.
     */
    private Date deletionDate;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdTrail() {
        return idTrail;
    }

    public void setIdTrail(Integer idTrail) {
        this.idTrail = idTrail;
    }

    public Integer getIdPoi() {
        return idPoi;
    }

    public void setIdPoi(Integer idPoi) {
        this.idPoi = idPoi;
    }

    public Integer getIdUser() {
        return idUser;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public Date getDeletionDate() {
        return deletionDate;
    }

    public void setDeletionDate(Date deletionDate) {
        this.deletionDate = deletionDate;
    }

    @Override
    public String toString() {
        // Prints only the id, not the URLs or the title.
        return "Medias[id=" + id + "]";
    }
}
