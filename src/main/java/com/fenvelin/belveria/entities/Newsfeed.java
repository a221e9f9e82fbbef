/*
 * Jackson-bound bean for one news-feed item: a type string, a title, text, a link and an image,
 * optional ids of the trail, POI, community and user it refers to, a position and a creation date.
 * Its Integer id is the Identifiable key, and unknown JSON fields are ignored. Unlike several
 * other entities here it is not Deletable.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * News-feed item (a trail, POI or community event shown to users).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Newsfeed implements Serializable, Identifiable<Integer> {

    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * A free string rather than an enum; which of the id fields below carry a value is up to the
     * server, so compare it with equals and check each id for null.
     */
    private String type;
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    /**
     * These four references are independent boxed ids, not objects. An item can carry several of
     * them or none, and the bean does not check them against each other.
     */
    private Integer idTrail;
    private Integer idPoi;
    private Integer idCommunity;
    private Integer idUser;
    /**
     * Boxed coordinates that stay null for an item without a position.
     */
    private Double lat;
    private Double lng;
    /**
     * The only date an item carries; feeds that order items by time read this value, and it can be
     * null.
     */
    private Date creationDate;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
    public String toString() {
        // Prints only the id and leaves out the title and text.
        return "Newsfeed[id=" + id + "]";
    }
}
