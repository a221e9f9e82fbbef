package com.belveria.data;

/**
 * Catalog object that a user may share.
 */
public interface UserSharable extends CatalogObject {


}
