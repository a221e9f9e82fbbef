/*
 * Holds the platform-side profile of a user as a Jackson-bound, serializable bean. It has two ids:
 * its own id, returned by getId, and idUser, which is stored separately. There is no logic beyond
 * getters and setters.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * User profile on the platform (its SSO account is com.fenvelin.ssoclient.sityapi.Users).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class STUsers implements Serializable, Identifiable<Integer> {

    private static final long serialVersionUID = 1L;

    /**
     * The profile's own key, returned by the overridden getId; it is distinct from idUser.
     */
    private Integer id;
    private Integer idUser;
    private String username;
    /**
     * Stored separately from username; nothing here fills one from the other.
     */
    private String publishName;
    private String iconUrl;
    private String lang;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public String toString() {
        // Prints only the id, so UserDetails.toString shows a profile as "STUsers[id=5]".
        return "STUsers[id=" + id + "]";
    }
}
