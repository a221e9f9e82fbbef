/*
 * Holds one review as a Jackson-bound, serializable bean with only getters and setters. It carries
 * both a trail id and a POI id, and nothing in the class requires exactly one of them to be set.
 * Every field is an object type, so absent JSON values stay null.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * Review (rating and comment) of a trail or a POI by a user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reviews implements Serializable, Identifiable<Integer>, Deletable {

    /**
     * Changing this value makes review instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer idTrail;
    /**
     * Set independently of idTrail; no code here checks which one is filled.
     */
    private Integer idPoi;
    private Integer idUser;
    private String username;
    /**
     * An Integer, so it holds whole ratings only and is null when the JSON has no rating.
     */
    private Integer rating;
    private String comment;
    private String status;
    private Date creationDate;
    private Date editionDate;
    /**
     * Null until the review is deleted; read through the overridden getDeletionDate.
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    @Override
    public String toString() {
        // Prints only the id, for example "Reviews[id=12]", or "Reviews[id=null]" before one is
        // assigned.
        return "Reviews[id=" + id + "]";
    }
}
