package com.fenvelin.maps.entities;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * JPA entity for table abo_subscriptions: a shop subscription and the map type groups it opens.
 * The client only names it (it is left out of the groups' JSON).
 */
@Entity
@Table(name = "abo_subscriptions")
public class AboSubscriptions implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    private Integer subscriptionId;
    @JoinTable(name = "abo_subscriptions_maptypesgroups",
            joinColumns = @JoinColumn(name = "subscription_id"),
            inverseJoinColumns = @JoinColumn(name = "maptypegroup_id"))
    @ManyToMany
    private Collection<MapsMaptypesgroups> mapsMaptypesgroupsCollection;
}
