package com.fenvelin.libs.data;

/**
 * An entry of a catalog (trail, place ...) as the libraries see it: they only know that it has an
 * author, whose type the app defines.
 */
public interface CatalogObject {
    Object getAuthor();
}
