/*
 * JPA entity mapped to the table maps_maptypesgroups, also bound to JSON through Jackson and to
 * XML through JAXB. Its persistent columns hold the group id, status, country, weight, a
 * thumbnail, names in six languages, and a shop category and tags. A group links to many
 * MapsMaptypes and is the inverse side of a many-to-many with AboSubscriptions. Transient fields
 * carry a client's subscription state and shop links, which are never stored. getShopUrl and
 * getMobileShopUrl return a link that was set explicitly, or otherwise derive one from status,
 * shop category and tags.
 */
package com.fenvelin.maps.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvelin.abo.GLVAboUrls;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Unknown JSON properties are ignored on read. The named queries select all groups or filter by
 * id, status, weight or country, each through a parameter of the same name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity
@Table(name = "maps_maptypesgroups")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "MapsMaptypesgroups.findAll", query = "SELECT m FROM MapsMaptypesgroups m"),
    @NamedQuery(name = "MapsMaptypesgroups.findByMaptypegroupId", query = "SELECT m FROM MapsMaptypesgroups m WHERE m.maptypegroupId = :maptypegroupId"),
    @NamedQuery(name = "MapsMaptypesgroups.findByStatus", query = "SELECT m FROM MapsMaptypesgroups m WHERE m.status = :status"),
    @NamedQuery(name = "MapsMaptypesgroups.findByWeight", query = "SELECT m FROM MapsMaptypesgroups m WHERE m.weight = :weight"),
    @NamedQuery(name = "MapsMaptypesgroups.findByCountry", query = "SELECT m FROM MapsMaptypesgroups m WHERE m.country = :country")})
public class MapsMaptypesgroups implements Serializable {
    private static final long serialVersionUID = 1L;
    // Excluded from JSON. Because of mappedBy, AboSubscriptions.mapsMaptypesgroupsCollection is
    // the owning side, and only changes made there are persisted.
    @JsonIgnore
    @ManyToMany(mappedBy = "mapsMaptypesgroupsCollection")
    private Collection<AboSubscriptions> aboSubscriptionsCollection;
    @Column(name = "country")
    private Integer country;
    // Inverse side: the maptypegroupId field of MapsMaptypes holds the foreign key.
    @OneToMany(mappedBy = "maptypegroupId")
    private Collection<MapsMaptypes> mapsMaptypesCollection;
    // Each localized name is a large-object column, and the names in all six languages sit side by
    // side in this row.
    @Column(name = "name_de")
    @Lob
    private String nameDe;
    @Column(name = "name_en")
    @Lob
    private String nameEn;
    @Column(name = "name_es")
    @Lob
    private String nameEs;
    @Column(name = "name_fr")
    @Lob
    private String nameFr;
    @Column(name = "name_it")
    @Lob
    private String nameIt;
    @Column(name = "name_nl")
    @Lob
    private String nameNl;

    // Hidden from JSON, but getShopUrl and getMobileShopUrl read this together with shopTags to
    // build the shop link.
    @JsonIgnore
    @Column(name = "shop_category")
    @Lob
    private String shopCategory;
    @JsonIgnore
    @Column(name = "shop_tags")
    @Lob
    private String shopTags;

    @Column(name = "status")
    private String status;
    @Column(name = "thumbnail_url")
    @Lob
    private String thumbnailUrl;
    @Column(name = "weight")
    private Integer weight;
    // Required String primary key. equals, hashCode and toString depend on this field alone.
    @Basic(optional = false)
    @Column(name = "maptypegroup_id")
    @Id
    private String maptypegroupId;


    // les attributs suivants sont utilisés pour conserver l'information d'abonnement du client
    @Transient
    private String shopUrl = null;
    // When this is left null, getMobileShopUrl derives the link instead.
    @Transient
    private String mobileShopUrl = null;
    // Defaults to false and is changed only through setSubscribed, never loaded from the database.
    @Transient
    private boolean subscribed = false;
    @Transient
    private Date subscriptionExpiration = null;

    // Public no-argument constructor, which JPA and Jackson need in order to instantiate the
    // entity.
    public MapsMaptypesgroups() {
    }

    public MapsMaptypesgroups(String maptypegroupId) {
        this.maptypegroupId = maptypegroupId;
    }

    public String getMaptypegroupId() {
        return maptypegroupId;
    }

    public void setMaptypegroupId(String maptypegroupId) {
        this.maptypegroupId = maptypegroupId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getNameIt() {
        return nameIt;
    }

    public void setNameIt(String nameIt) {
        this.nameIt = nameIt;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getCountry() {
        return country;
    }

    public void setCountry(Integer country) {
        this.country = country;
    }

    public String getShopTags() {
        return shopTags;
    }

    public void setShopTags(String shopTags) {
        this.shopTags = shopTags;
    }

    public String getShopCategory() {
        return shopCategory;
    }

    public void setShopCategory(String shopCategory) {
        this.shopCategory = shopCategory;
    }

    // Kept out of JAXB XML output. Jackson also ignores this relation because of the annotation on
    // the field.
    @XmlTransient
    public Collection<AboSubscriptions> getAboSubscriptionsCollection() {
        return aboSubscriptionsCollection;
    }

    public void setAboSubscriptionsCollection(Collection<AboSubscriptions> aboSubscriptionsCollection) {
        this.aboSubscriptionsCollection = aboSubscriptionsCollection;
    }

    @XmlTransient
    public Collection<MapsMaptypes> getMapsMaptypesCollection() {
        return mapsMaptypesCollection;
    }

    public void setMapsMaptypesCollection(Collection<MapsMaptypes> mapsMaptypesCollection) {
        this.mapsMaptypesCollection = mapsMaptypesCollection;
    }

    // Hashes only the id, giving 0 when the id is null. This matches equals, so entities with the
    // same id get the same hash.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (maptypegroupId != null ? maptypegroupId.hashCode() : 0);
        return hash;
    }

    // Compares ids only. Groups with ids "A" and "A" are equal whatever their names or status, and
    // two groups with null ids are also equal. A null id never equals a set one, and null or
    // another type gives false through instanceof.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MapsMaptypesgroups)) {
            return false;
        }
        MapsMaptypesgroups other = (MapsMaptypesgroups) object;
        if ((this.maptypegroupId == null && other.maptypegroupId != null) || (this.maptypegroupId != null && !this.maptypegroupId.equals(other.maptypegroupId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the fully qualified class name and the id; a group with id x prints as
        // ...MapsMaptypesgroups[ maptypegroupId=x ].
        return "com.fenvelin.maps.entities.MapsMaptypesgroups[ maptypegroupId=" + maptypegroupId + " ]";
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
    }

    public Date getSubscriptionExpiration()
    {
        return subscriptionExpiration;
    }

    public void setSubscriptionExpiration(Date subscriptionExpiration)
    {
        this.subscriptionExpiration = subscriptionExpiration;
    }

    public void setShopUrl(String shopUrl)
    {
        this.shopUrl = shopUrl;
    }

    // A link set explicitly is returned first. Otherwise a group with status "public" gets null, a
    // group with both category and tags gets the GLVAboUrls link for them, and any other gets the
    // fixed shop address. Example: shopUrl null, a status other than public, category set and tags
    // null gives the fixed address.
    public String getShopUrl()
    {
        // The check runs on every read, so setting null brings back the derived link.
        if(shopUrl==null) {
            if (status != null && status.equals("public"))
                return null;
            if (shopCategory != null && shopTags != null)
                return GLVAboUrls.getURLForCategoryAndTag(shopCategory, shopTags);
            else
                return "https://shop.vendor.example/";
        }
        return shopUrl;
    }

    public void setMobileShopUrl(String mobileShopUrl)
    {
        this.mobileShopUrl = mobileShopUrl;
    }

    // Follows the same rules as getShopUrl, but uses the mobile link builder and the fixed mobile
    // address.
    public String getMobileShopUrl()
    {
        if(mobileShopUrl==null) {
            if (status != null && status.equals("public"))
                return null;
            if (shopCategory != null && shopTags != null)
                return GLVAboUrls.getMobileURLForCategoryAndTag(shopCategory, shopTags);
            else
                return "https://shop.vendor.example/mobile_";
        }
        return mobileShopUrl;
    }
}
