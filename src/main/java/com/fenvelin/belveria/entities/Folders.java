/*
 * Jackson-bound bean for a user's folder: a name and description, the owner's id and username, a
 * status, counts of trails and POIs, and three dates. Its Integer id is the Identifiable key, and
 * its deletion date makes it Deletable. Unknown JSON fields are ignored.
 */
package com.fenvelin.belveria.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.libs.sityapi.Identifiable;
import java.io.Serializable;
import java.util.Date;

/**
 * Folder (list) of a user holding trails and POIs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Folders implements Serializable, Identifiable<Integer>, Deletable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String description;
    /**
     * The owner is kept both as an id and as a username copy; the bean holds no link to a user
     * object.
     */
    private Integer idUser;
    private String username;
    /**
     * A free string rather than an enum; compare it with equals.
     */
    private String status;
    /**
     * Boxed counts taken from the server as they are; they can be null, and nothing here recounts
     * the folder's contents.
     */
    private Integer trailsCount;
    private Integer poisCount;
    private Date creationDate;
    /**
     * Kept apart from creationDate, so a folder's last change can be told from its creation;
     * either can be null.
     */
    private Date editionDate;
    /**
     * Read through Deletable. A folder with this date set is a deleted one that still has its row.
     */
    private Date deletionDate;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Integer getTrailsCount() {
        return trailsCount;
    }

    public void setTrailsCount(Integer trailsCount) {
        this.trailsCount = trailsCount;
    }

    public Integer getPoisCount() {
        return poisCount;
    }

    public void setPoisCount(Integer poisCount) {
        this.poisCount = poisCount;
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
        // Prints only the id and leaves out the name.
        return "Folders[id=" + id + "]";
    }
}
