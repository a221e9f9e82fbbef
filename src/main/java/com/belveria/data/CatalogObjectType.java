package com.belveria.data;

/**
 * Kinds of catalog objects.
 */
public enum CatalogObjectType {
    Trail,
    Place
}
