/*
 * Jackson-bound bean for a community: name and description, type and status strings, flags, a
 * position, images, counts and dates. Its Integer id is the Identifiable key, and its deletion
 * date makes it Deletable, so code written against either interface can handle it without knowing
 * the class. Unknown JSON fields are ignored.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * Community: a group of users that publishes trails and POIs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Communities implements Serializable, Identifiable<Integer>, Deletable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String description;
    /**
     * Type and status are plain strings, not enums, so any value the server sends is kept; compare
     * them with equals.
     */
    private String type;
    private String status;
    /**
     * Boxed flags hold three values: null, false and true. A test such as
     * Boolean.TRUE.equals(demo) treats null as false without the NullPointerException that
     * unboxing a null throws.
     */
    private Boolean demo;
    private Boolean dev;
    /**
     * Boxed, so either coordinate can be null when the JSON carries no position; check both before
     * building a location.
     */
    private Double lat;
    private Double lng;
    private String iconUrl;
    private String thumbnailUrl;
    /**
     * Every count below is boxed and can be null. The bean only holds what the server sent and
     * never recomputes these numbers from any list.
     */
    private Integer amount;
    private Integer trailsCount;
    private Integer poisCount;
    private Date creationDate;
    /**
     * Read through Deletable. As that interface describes, a deleted entity keeps its row and
     * carries this date, so a null here is how code tells a live community.
     */
    private Date deletionDate;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getDemo() {
        return demo;
    }

    public void setDemo(Boolean demo) {
        this.demo = demo;
    }

    public Boolean getDev() {
        return dev;
    }

    public void setDev(Boolean dev) {
        this.dev = dev;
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

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getTrailsCount() {
        return trailsCount;
    }

    public void setTrailsCount(Integer trailsCount) {
        this.trailsCount = trailsCount;
    }

    public Integer getPoisCount() {
        return poisCount;
    }

    public void setPoisCount(Integer poisCount) {
        this.poisCount = poisCount;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Implements Deletable, so generic code that filters out deleted entities reads this getter.
     */
    @Override
    public Date getDeletionDate() {
        return deletionDate;
    }

    public void setDeletionDate(Date deletionDate) {
        this.deletionDate = deletionDate;
    }

    @Override
    public String toString() {
        // Prints only the id and leaves out the community's other fields.
        return "Communities[id=" + id + "]";
    }
}
