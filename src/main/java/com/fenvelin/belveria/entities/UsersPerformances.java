/*
 * Holds one recorded performance as a Jackson-bound, serializable bean with only getters and
 * setters. It links a user, a trail and a category by id, and stores the measures and the start
 * and end dates as given. No code here checks that the dates match the duration.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * Performance a user recorded on a trail (distance in metres, duration in seconds).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersPerformances implements Serializable, Identifiable<Integer> {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer idUser;
    private Integer idTrail;
    /**
     * Stored only as an id, unlike Trails, which holds whole category objects.
     */
    private Integer idCategory;
    /**
     * Whole metres, so a performance of 5.25 km is stored as 5250.
     */
    private Integer distance;
    /**
     * Whole seconds, while a trail's duration is in minutes: a performance of 5400 seconds
     * compares with a trail duration of 90.
     */
    private Integer duration;
    /**
     * Integers like the trail's ascent and descent; fractions are lost.
     */
    private Integer ascent;
    private Integer descent;
    /**
     * Kept apart from duration; nothing here derives one from the other, so they can disagree.
     */
    private Date startDate;
    private Date endDate;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdUser() {
        return idUser;
    }

    public void setIdUser(Integer idUser) {
        this.idUser = idUser;
    }

    public Integer getIdTrail() {
        return idTrail;
    }

    public void setIdTrail(Integer idTrail) {
        this.idTrail = idTrail;
    }

    public Integer getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(Integer idCategory) {
        this.idCategory = idCategory;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        // Prints only the id, for example "UsersPerformances[id=2]".
        return "UsersPerformances[id=" + id + "]";
    }
}
