/*
 * Jackson-bound bean linking a user to a community. It holds both ids, the username, a status
 * string, a publish flag and, when the JSON embeds them, the full Communities and STUsers objects.
 * Its Integer id is the Identifiable key, and unknown JSON fields are ignored.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * Membership of a user in a community, with its status ("member", "pending", "admin", ...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunitiesUsers implements Serializable, Identifiable<Integer> {

    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * The plain ids sit beside the embedded objects below, so a record can still be matched to its
     * community and user when those objects are null. No code keeps the ids and the objects in
     * step.
     */
    private Integer idCommunity;
    private Integer idUser;
    private String username;
    /**
     * A free string rather than an enum, so any status the server sends is kept as it is; compare
     * it with equals.
     */
    private String status;
    /**
     * Boxed: null means the JSON gave no value, and unboxing it directly throws a
     * NullPointerException.
     */
    private Boolean canPublish;
    /**
     * Filled only when the JSON nests the object; otherwise it stays null while idCommunity may
     * still be set.
     */
    private Communities community;
    private STUsers user;
    private Date creationDate;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getCanPublish() {
        return canPublish;
    }

    public void setCanPublish(Boolean canPublish) {
        this.canPublish = canPublish;
    }

    public Communities getCommunity() {
        return community;
    }

    public void setCommunity(Communities community) {
        this.community = community;
    }

    public STUsers getUser() {
        return user;
    }

    public void setUser(STUsers user) {
        this.user = user;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public String toString() {
        // Prints only the id, not the user or the community it links.
        return "CommunitiesUsers[id=" + id + "]";
    }
}
