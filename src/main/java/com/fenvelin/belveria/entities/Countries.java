/*
 * Jackson-bound bean for a country. Its key is a String id, unlike the Integer keys of the other
 * area beans, and it has a name. Unknown JSON fields are ignored.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;

/**
 * Country, keyed by its ISO code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Countries implements Serializable, Identifiable<String> {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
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
        // Prints only the id, which here is the country's string key.
        return "Countries[id=" + id + "]";
    }
}
