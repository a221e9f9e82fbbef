/*
 * Holds one reverse-geocoding answer that Jackson fills through its getters and setters, so each
 * JSON field maps to a field name as it stands. Fields the class doesn't declare are ignored
 * rather than failing the parse.
 */
package com.fenvelin.libs.geocoding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer of a reverse geocoding: the country (ISO code) and the administrative areas of a
 * point, each null when unknown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocodingResult {

    public static final String STATUS_OK = "OK";

    /**
     * Each field is null until set, so a field absent from the JSON stays null.
     */
    private String status;
    private String country;
    private String admin_area1;
    private String admin_area2;
    private String commune;
    private String localite;

    public boolean isSucceeded() {
        // Only the exact status "OK" counts as success. A missing status is null and gives false
        // without throwing.
        return STATUS_OK.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAdmin_area1() {
        return admin_area1;
    }

    public void setAdmin_area1(String admin_area1) {
        this.admin_area1 = admin_area1;
    }

    public String getAdmin_area2() {
        return admin_area2;
    }

    public void setAdmin_area2(String admin_area2) {
        this.admin_area2 = admin_area2;
    }

    public String getCommune() {
        return commune;
    }

    public void setCommune(String commune) {
        this.commune = commune;
    }

    public String getLocalite() {
        return localite;
    }

    public void setLocalite(String localite) {
        this.localite = localite;
    }
}
