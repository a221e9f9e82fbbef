/*
 * Holds one user setting as a name and value pair of strings, bound by Jackson, with no logic
 * beyond getters and setters.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;

/**
 * Value of a user criterion (a named user setting kept by the platform).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersCriteria implements Serializable, Identifiable<Integer> {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer idUser;
    /**
     * The setting's name; nothing here limits it to known names or prevents two entries with the
     * same name for one user.
     */
    private String criteria;
    /**
     * Kept as a String whatever the setting's type, so a numeric setting such as "10" must be
     * parsed by the reader.
     */
    private String value;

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

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints only the id, for example "UsersCriteria[id=4]".
        return "UsersCriteria[id=" + id + "]";
    }
}
