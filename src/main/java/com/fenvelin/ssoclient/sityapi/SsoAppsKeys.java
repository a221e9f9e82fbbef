/*
 * Maps one row of the sso_apps_keys table as a JPA entity keyed by id_app, holding an
 * application's name, status, key, roles, two free data fields, thumbnail and owning user. The
 * named queries select all rows or filter by id, name, status or key. The owner link is left out
 * of JSON output, and getAppOwner exposes only the owner's id. Identity for equals and hashCode
 * rests only on idApp, so two objects for the same row compare equal whatever their other fields
 * hold.
 */
package com.fenvelin.ssoclient.sityapi;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "sso_apps_keys")
@XmlRootElement
@NamedQueries({
    // Each filtering query binds one named parameter matching its field, such as :appKey for
    // appKey.
    @NamedQuery(name = "SsoAppsKeys.findAll", query = "SELECT s FROM SsoAppsKeys s"),
    @NamedQuery(name = "SsoAppsKeys.findByIdApp", query = "SELECT s FROM SsoAppsKeys s WHERE s.idApp = :idApp"),
    @NamedQuery(name = "SsoAppsKeys.findByNameApp", query = "SELECT s FROM SsoAppsKeys s WHERE s.nameApp = :nameApp"),
    @NamedQuery(name = "SsoAppsKeys.findByStatusApp", query = "SELECT s FROM SsoAppsKeys s WHERE s.statusApp = :statusApp"),
    @NamedQuery(name = "SsoAppsKeys.findByAppKey", query = "SELECT s FROM SsoAppsKeys s WHERE s.appKey = :appKey")})
public class SsoAppsKeys implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // Primary key; marked non-optional, and the only field that takes part in equals and hashCode.
    @Basic(optional = false)
    @Column(name = "id_app")
    @Id
    private Integer idApp;
    @Column(name = "name_app")
    private String nameApp;
    @Column(name = "status_app")
    private Integer statusApp;
    @Column(name = "app_key")
    private String appKey;
    // Mapped as LOBs so these columns can hold long text.
    @Column(name = "app_roles")
    @Lob
    private String appRoles;
    @Column(name = "data1")
    @Lob
    private String data1;
    @Column(name = "data2")
    @Lob
    private String data2;
    @Column(name = "app_thumbnail")
    @Lob
    private String appThumbnail;
    
    // Joined through user_id on both tables, and ignored by Jackson so that serializing a key does
    // not pull in the whole user.
    @JsonIgnore
    @JoinColumn(name = "user_id", referencedColumnName = "user_id")
    @ManyToOne
    private Users idUser;

    /**
     * Constructeur obligatoire
     */
    public SsoAppsKeys() {
    }

    public SsoAppsKeys(Integer idApp) {
        this.idApp = idApp;
    }

    public Integer getIdApp() {
        return idApp;
    }

    public void setIdApp(Integer idApp) {
        this.idApp = idApp;
    }

    public String getNameApp() {
        return nameApp;
    }

    public void setNameApp(String nameApp) {
        this.nameApp = nameApp;
    }

    public Integer getStatusApp() {
        return statusApp;
    }

    public void setStatusApp(Integer statusApp) {
        this.statusApp = statusApp;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppRoles() {
        return appRoles;
    }

    public void setAppRoles(String appRoles) {
        this.appRoles = appRoles;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }
    
    public String getAppThumbnail() {
        return appThumbnail;
    }

    public void setAppThumbnail(String appThumbnail) {
        this.appThumbnail = appThumbnail;
    }

    public Users getIdUser() {
        return idUser;
    }

    public void setIdUser(Users idUser) {
        this.idUser = idUser;
    }
    
    // Returns null when no user is linked, otherwise that user's id.
    public Integer getAppOwner() {
        return idUser != null ? idUser.getIdUser() : null;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idApp != null ? idApp.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof SsoAppsKeys)) {
            return false;
        }
        SsoAppsKeys other = (SsoAppsKeys) object;
        if ((this.idApp == null && other.idApp != null) || (this.idApp != null && !this.idApp.equals(other.idApp))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.fenvelin.sso.entities.SsoAppsKeys[ idApp=" + idApp + " ]";
    }
    
}
