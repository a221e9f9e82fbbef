/*
 * Jackson-bound bean for a second-level area with an Integer id, which is its Identifiable key,
 * and a name. Unknown JSON fields are ignored.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;

/**
 * Second-level administrative area (department, province).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdminAreas2 implements Serializable, Identifiable<Integer> {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;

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

    @Override
    public String toString() {
        // Prints only the id, so two areas with the same id look alike in logs.
        return "AdminAreas2[id=" + id + "]";
    }
}
