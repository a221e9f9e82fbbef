/*
 * Jackson-bound bean for a category: an Integer id as its Identifiable key, a parent id, a type,
 * one name per language, an icon URL and a weight. A child holds only its parent's id and not the
 * parent object, so building the tree means matching idParent against id across a list. Unknown
 * JSON fields are ignored.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;

/**
 * Category of trails or POIs (type "trails" or "pois"); a child names its parent in idParent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Categories implements Serializable, Identifiable<Integer> {

    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Boxed, so it stays null when the JSON gives no parent; check for null before unboxing or
     * comparing with ==.
     */
    private Integer idParent;
    /**
     * A free string rather than an enum, so any value the server sends is kept as it is; compare
     * it with equals.
     */
    private String type;
    /**
     * The six names are separate fields rather than a map. Showing the user's language means
     * choosing the getter by hand, and any of the six can be null.
     */
    private String nameFr;
    private String nameEn;
    private String nameNl;
    private String nameDe;
    private String nameEs;
    private String nameIt;
    private String iconUrl;
    /**
     * Boxed, so it may be null; sorting on it without a null check throws a NullPointerException
     * on unboxing.
     */
    private Integer weight;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdParent() {
        return idParent;
    }

    public void setIdParent(Integer idParent) {
        this.idParent = idParent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNameFr() {
        return nameFr;
    }

    public void setNameFr(String nameFr) {
        this.nameFr = nameFr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameNl() {
        return nameNl;
    }

    public void setNameNl(String nameNl) {
        this.nameNl = nameNl;
    }

    public String getNameDe() {
        return nameDe;
    }

    public void setNameDe(String nameDe) {
        this.nameDe = nameDe;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public String getNameIt() {
        return nameIt;
    }

    public void setNameIt(String nameIt) {
        this.nameIt = nameIt;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "Categories[id=" + id + "]";
    }
}
