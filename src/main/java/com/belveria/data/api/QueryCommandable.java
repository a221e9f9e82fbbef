package com.belveria.data.api;

/**
 * A part of a list query (paging, sort, filter) that turns itself into the parameters of the
 * platform API or of the local database.
 */
public interface QueryCommandable {

    Object buildObjectForAPI();

    Object buildObjectForLocalDatabase();
}
