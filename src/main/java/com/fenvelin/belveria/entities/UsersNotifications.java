/*
 * Holds one notification as a Jackson-bound, serializable bean with only getters and setters. Its
 * status is a free string, so the class itself does not restrict it to the two values its comment
 * names. All fields can be null when the JSON omits them.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * Notification for a user; its status is "read" or "unread".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersNotifications implements Serializable, Identifiable<Integer> {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer idUser;
    /**
     * A free-form string; the class does not check it against any list of types.
     */
    private String type;
    private String message;
    /**
     * Kept as a plain string and never parsed here, so an invalid URL only shows up where it is
     * used.
     */
    private String url;
    /**
     * Compared as a string by callers, so the case must match exactly: "Read" is not "read".
     */
    private String status;
    private Date creationDate;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    @Override
    public String toString() {
        // Prints only the id, for example "UsersNotifications[id=30]".
        return "UsersNotifications[id=" + id + "]";
    }
}
