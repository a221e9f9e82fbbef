/*
 * Account record of the single sign-on service, filled from JSON and kept in Java serialization.
 * Jackson skips any property the class lacks, so a server answer with extra fields still maps.
 * Every field is a plain getter and setter pair with no checks, and an absent property stays null.
 */
package com.fenvelin.ssoclient.sityapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.Date;

/**
 * Account of the single sign-on service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Users implements Serializable {

    /**
     * Serialized copies stay readable only while this number is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private Integer idUser;
    private String username;
    private String email;
    private String firstname;
    private String lastname;
    private String lang;
    /**
     * Held as one String, the form RolesGroup.check takes.
     */
    private String roles;
    /**
     * A java.util.Date, so it is mutable and the getter hands out the stored object itself.
     */
    private Date creationDate;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public String toString() {
        // Only the id is printed, so the email and names never appear in this text.
        return "Users[idUser=" + idUser + "]";
    }
}
