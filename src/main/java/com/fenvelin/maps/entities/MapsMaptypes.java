package com.fenvelin.maps.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JPA entity for table maps_maptypes: one map type (tile source), with its URL template, zoom
 * range, names, copyright and shop link. The subscription state is not stored: it is filled for
 * the client. Unknown JSON properties are ignored when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "maps_maptypes")
@XmlRootElement
public class MapsMaptypes implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The string primary key, and the only field that equals, hashCode and toString use.
     */
    @Id
    @Basic(optional = false)
    @Column(name = "maptype_id")
    private String maptypeId;
    @Lob
    @Column(name = "url")
    private String url;
    @Column(name = "type")
    private String type;
    @Column(name = "status")
    private String status;
    /**
     * Integer rather than int, so a missing zoom bound stays null instead of becoming 0.
     */
    @Column(name = "minzoom")
    private Integer minzoom;
    @Column(name = "maxzoom")
    private Integer maxzoom;
    @Column(name = "name_fr")
    private String nameFr;
    @Column(name = "name_en")
    private String nameEn;
    @Column(name = "name_nl")
    private String nameNl;
    @Column(name = "name_de")
    private String nameDe;
    @Column(name = "name_es")
    private String nameEs;
    @Column(name = "name_it")
    private String nameIt;
    @Column(name = "copyright")
    private String copyright;
    @Column(name = "copyright_url")
    private String copyrightUrl;
    @Column(name = "thumbnail_url")
    private String thumbnailUrl;
    /**
     * Boxed, so it may be null; isDownloadable then returns null, and unboxing that in a condition
     * throws NullPointerException.
     */
    @Column(name = "downloadable")
    private Boolean downloadable;
    /**
     * Primitive, unlike downloadable, so it is false in a newly built object.
     */
    @Column(name = "allow_deep_download")
    private boolean allowDeepDownload;
    // The owning side of the group relation; left out of JSON to avoid cycles.
    @JsonIgnore
    @JoinColumn(name = "maptypegroup_id", referencedColumnName = "maptypegroup_id")
    @ManyToOne
    private MapsMaptypesgroups maptypegroupId;

    /**
     * Not mapped to any column, so JPA neither reads nor writes it; its value is only what code
     * sets on this instance.
     */
    @Transient
    private boolean subscribed;
    /**
     * Expiry of the subscription, null until something sets it.
     */
    @Transient
    private Date subscriptionExpiration;
    @Transient
    private String mobileShopUrl;

    /**
     * JPA needs a no-argument constructor, and Jackson uses it to create instances before filling
     * their fields.
     */
    public MapsMaptypes() {
    }

    public String getMaptypeId() { return maptypeId; }
    public void setMaptypeId(String maptypeId) { this.maptypeId = maptypeId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Integer getMinzoom() { return minzoom; }
    public void setMinzoom(Integer minzoom) { this.minzoom = minzoom; }
    public Integer getMaxzoom() { return maxzoom; }
    public void setMaxzoom(Integer maxzoom) { this.maxzoom = maxzoom; }
    public String getNameFr() { return nameFr; }
    public void setNameFr(String nameFr) { this.nameFr = nameFr; }
    public String getNameEn() { return nameEn; }
    public void setNameEn(String nameEn) { this.nameEn = nameEn; }
    public String getNameNl() { return nameNl; }
    public void setNameNl(String nameNl) { this.nameNl = nameNl; }
    public String getNameDe() { return nameDe; }
    public void setNameDe(String nameDe) { this.nameDe = nameDe; }
    public String getNameEs() { return nameEs; }
    public void setNameEs(String nameEs) { this.nameEs = nameEs; }
    public String getNameIt() { return nameIt; }
    public void setNameIt(String nameIt) { this.nameIt = nameIt; }
    public String getCopyright() { return copyright; }
    public void setCopyright(String copyright) { this.copyright = copyright; }
    public String getCopyrightUrl() { return copyrightUrl; }
    public void setCopyrightUrl(String copyrightUrl) { this.copyrightUrl = copyrightUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public Boolean isDownloadable() { return downloadable; }
    public void setDownloadable(Boolean downloadable) { this.downloadable = downloadable; }
    public boolean isAllowDeepDownload() { return allowDeepDownload; }
    public void setAllowDeepDownload(boolean allowDeepDownload) { this.allowDeepDownload = allowDeepDownload; }
    public MapsMaptypesgroups getMaptypegroupId() { return maptypegroupId; }
    public void setMaptypegroupId(MapsMaptypesgroups maptypegroupId) { this.maptypegroupId = maptypegroupId; }
    public boolean isSubscribed() { return subscribed; }
    public void setSubscribed(boolean subscribed) { this.subscribed = subscribed; }
    public Date getSubscriptionExpiration() { return subscriptionExpiration; }
    public void setSubscriptionExpiration(Date subscriptionExpiration) { this.subscriptionExpiration = subscriptionExpiration; }
    public String getMobileShopUrl() { return mobileShopUrl; }
    public void setMobileShopUrl(String mobileShopUrl) { this.mobileShopUrl = mobileShopUrl; }

    @Override
    public int hashCode() {
        // Hashes only the id, giving 0 for a null id, so objects that are equal share a hash.
        return maptypeId != null ? maptypeId.hashCode() : 0;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also rejects null, and a subclass instance with the same id counts
        // as equal.
        if (!(object instanceof MapsMaptypes)) return false;
        MapsMaptypes other = (MapsMaptypes) object;
        // Two null ids are equal, so objects whose ids are not yet set all equal each other.
        return maptypeId == null ? other.maptypeId == null : maptypeId.equals(other.maptypeId);
    }

    @Override
    public String toString() {
        // Shows only the id, after the fully qualified class name.
        return "com.fenvelin.maps.entities.MapsMaptypes[ maptypeId=" + maptypeId + " ]";
    }
}
