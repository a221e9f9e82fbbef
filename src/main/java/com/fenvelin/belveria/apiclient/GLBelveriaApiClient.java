/*
 * Calls the remote REST service for trails, POIs, categories, users, folders, newsfeeds, reviews,
 * communities and media, and listens for async signals on a background thread. Most methods follow
 * one path: build a resource path and an optional query string, call an inherited getDataREST,
 * postDataREST, deleteDataREST or uploadFileREST, then map a named entry of the returned map into
 * an entity through the ObjectMapper from JsonUtils, or wrap the whole map in a
 * PaginatedQueryResult. The signal part shares a listening flag, an error counter, the current
 * connection and a private cookie store between the caller's thread and one polling thread.
 * startListeningForSignals begins polling and stopListeningForSignals ends it.
 */
package com.fenvelin.belveria.apiclient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvelin.libs.sityapi.SityAPIException;
import com.fenvelin.libs.sityapi.filtering.FilterCriteria;
import com.fenvelin.libs.sityapi.json.JSONResponse;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryParams;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryResult;
import com.fenvelin.libs.sityapi.sorting.SortParams;
import com.fenvelin.libs.util.JsonUtils;
import com.fenvelin.libs.util.UrlUtils;
import com.fenvelin.belveria.asyncclient.AsyncSignal;
import com.fenvelin.belveria.entities.Categories;
import com.fenvelin.belveria.entities.CommunitiesUsers;
import com.fenvelin.belveria.entities.Folders;
import com.fenvelin.belveria.entities.Medias;
import com.fenvelin.belveria.entities.Newsfeed;
import com.fenvelin.belveria.entities.Pois;
import com.fenvelin.belveria.entities.Reviews;
import com.fenvelin.belveria.entities.STUsers;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.belveria.entities.UserDetails;
import com.fenvelin.belveria.entities.UsersCriteria;
import com.fenvelin.belveria.entities.UsersNotifications;
import com.fenvelin.belveria.entities.UsersPerformances;
import com.fenvelin.ssoclient.sityapi.Users;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.OperationNotSupportedException;

/**
 * Adds the endpoint-specific calls on top of GLBelveriaAbstractApiClient. Its getService override
 * supplies the service name that the minimap URLs below are built from.
 */
public class GLBelveriaApiClient extends GLBelveriaAbstractApiClient {
    /**
     * These two strings are the only non-null values getCategories(String, int) accepts, and each
     * is sent as given in "type=".
     */
    public static final String CATEGORY_TYPE_TRAILS = "trails";
    public static final String CATEGORY_TYPE_POIS = "pois";

    /**
     * The base URL is handed to the base client unchanged.
     */
    public GLBelveriaApiClient(String base_url) {
        // No other state is set here; the signal and cookie fields start from their declared
        // defaults.
        super(base_url);
    }

    // <editor-fold defaultstate="collapsed" desc="TRAIL Utils">

    public void addUsersPerformance(UsersPerformances performance)
            throws SityAPIException {
        // Each method below that has a try block rethrows SityAPIException unchanged, so the
        // server's own error detail reaches the caller. Any other exception is printed and
        // replaced by a new SityAPIException with a fixed message. The SityAPIException catch has
        // to come before the general one.
        try {

            /* Obtaining data */
            String path = "usersperformances";
            // The performance goes to postDataREST with the key "data", and the returned map is
            // dropped, so the caller gets only success or an exception.
            postDataREST(path, null, "data", performance, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error adding usersperformance");
        }
    }

    /**
     * Same path and key as the single-object overload, but the whole list goes as the value, so
     * one request carries every element.
     */
    public void addUsersPerformance(ArrayList<UsersPerformances> performance)
            throws SityAPIException {
        try {

            /* Obtaining data */
            String path = "usersperformances";
            postDataREST(path, null, "data", performance, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error adding ArrayList<usersperformances>");
        }
    }

    public Trails addTrail(Trails trail) throws SityAPIException {
        try {

            /* Obtaining data */
            String path = "trails";
            // Unlike addPoi, this keeps the response, because the server's copy of the new trail,
            // with fields it fills in, is read from it.
            Map<String, Object> data = postDataREST(path, null, "data", trail, DEFAULT_TIMEOUT);

            /* Obtaining new trail */
            LinkedHashMap trailMap = (LinkedHashMap) data.get("trail");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            Trails result = mapper.convertValue(trailMap, Trails.class);
            return result;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error adding trail");
        }
    }

    public void editTrail(Integer trailId, Trails trail) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "trails/" + trailId;
            // Editing also uses POST; the trail id in the path is what tells it apart from
            // addTrail, which posts to the bare "trails" path.
            postDataREST(path, null, "data", trail, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error editing trail");
        }

    }
    public void editTrail(Integer trailId, Trails trail, boolean editGeometry,
                          boolean editMetadata)
            throws SityAPIException {
        try {
            // Both flags are always sent, as 1 or 0. For example, editGeometry true and
            // editMetadata false give "edit_geometry=1&edit_metadata=0", which becomes the query
            // string of the POST.
            StringBuilder params = new StringBuilder();
            params.append("edit_geometry=");
            if (editGeometry) params.append("1");
            else params.append("0");
            params.append("&edit_metadata=");
            if (editMetadata) params.append("1");
            else params.append("0");

            /* Obtaining data */
            String path = "trails/" + trailId;
            postDataREST(path, params.toString(), "data", trail, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error editing trail");
        }

    }

    /**
     * Creates a POI and discards the response, so unlike addTrail the caller does not get the
     * stored POI back.
     */
    public void addPoi(Pois POI) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "pois";
            postDataREST(path, null, "data", POI, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error adding poi");
        }

    }
    public void editPoi(Integer poiId, Pois POI) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "pois/"+poiId;
            // Same request as addPoi, but aimed at the existing POI's path.
            postDataREST(path, null, "data", POI, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error editing POI");
        }

    }
    public void editPoi(Integer poiId, Pois POI, boolean editGeometry,
                        boolean editMetadata)
            throws SityAPIException {
        try {
            // Same flag encoding as the trail overload: true becomes 1 and false becomes 0, and
            // both keys are always present.
            StringBuilder params = new StringBuilder();
            params.append("edit_geometry=");
            if (editGeometry) params.append("1");
            else params.append("0");
            params.append("&edit_metadata=");
            if (editMetadata) params.append("1");
            else params.append("0");


            /* Obtaining data */
            String path = "pois/"+poiId;
            postDataREST(path, params.toString(), "data", POI, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error editing POI");
        }

    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Categories Utils">

    /**
     * Obtains List of all Categories
     */
    public ArrayList<Categories> getCategories() throws SityAPIException {
        // A null type means no "type" parameter, so the categories of every type are requested.
        return getCategories(null, DEFAULT_TIMEOUT);
    }
    /**
     * Same as the no-argument form, but with a caller-chosen timeout in milliseconds.
     */
    public ArrayList<Categories> getCategories(int timeoutMilliseconds) throws SityAPIException {
        return getCategories(null, timeoutMilliseconds);
    }

    public ArrayList<Categories> getCategories(String type, int timeoutMilliseconds) throws SityAPIException {
        // The comparison is exact and case-sensitive, so "Trails" is rejected. The
        // IllegalArgumentException is unchecked and is thrown before any try block, so it is not
        // wrapped in SityAPIException.
        if(type != null && !type.equals(CATEGORY_TYPE_TRAILS) && !type.equals(CATEGORY_TYPE_POIS)) throw new IllegalArgumentException("Please use CATEGORY_TYPE_TRAILS or CATEGORY_TYPE_POIS");

        // With no type, an empty string rather than null is handed on as the parameter string.
        String params = "";
        if(type != null) params = "type="+type;
        return getCategoriesWithParameters(params, timeoutMilliseconds);
    }

    /**
     * Shared by the public overloads: one GET on "categories", then each element of the
     * "categories" list is converted to a Categories object.
     */
    private ArrayList<Categories> getCategoriesWithParameters(String params, int timeoutMilliseconds) throws SityAPIException {
        try {

            /* Obtaining data */
            String service = "categories";
            Map<String, Object> data = getDataREST(service, params, timeoutMilliseconds);

            /* Obtaining categories */
            ArrayList<Object> categoriesList = (ArrayList<Object>) data.get("categories");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            // Sized to the server's list, and filled in the same order, one converted element at a
            // time.
            ArrayList<Categories> returnList = new ArrayList<Categories>(categoriesList.size());
            for (Object categoryObject : categoriesList) {
                Categories category = mapper.convertValue(categoryObject, Categories.class);
                returnList.add(category);
            }
            return returnList;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining categories");
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Import Utils">

    public void importTrail(int trailId, String source, int destinationCommunityId) throws SityAPIException {
        try {

            /* Obtaining data */
            String service = "trails/import";
            // The values are concatenated as given. For trailId 12, a source s and community 5
            // this yields "trail_id=12&source=s&id_community_dest=5".
            String params = "trail_id="+trailId+"&source="+source+"&id_community_dest="+destinationCommunityId;
            // The import is triggered by a GET through the two-argument getDataREST, and its
            // response is not read.
            getDataREST(service, params);
        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error importing trail");
        }
    }


    public void importTrail(int trailId, String source, String destinationUserName) throws SityAPIException {
        try {

            /* Obtaining data */
            String service = "trails/import";
            // Same import call, but the destination is named by an owner user name instead of a
            // community id.
            String params = "trail_id="+trailId+"&source="+source+"&username_user_owner="+destinationUserName;
            getDataREST(service, params);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error importing trail");
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Trails Utils">


    @Override
    protected Trails getTrailDetailsWithParameters(String params, int id, boolean includeBBOX, boolean includeGeojsonGeometry) throws SityAPIException {
        // The base class fetches the trail. This override only adds the minimap URL, so it has no
        // try block, and anything the base method throws reaches the caller unchanged.
        Trails trail = super.getTrailDetailsWithParameters(params, id, includeBBOX, includeGeojsonGeometry);

        //Generate minimap Url
        String path = "trails/" + id + "/map";
        // The URL is built locally from getService() and "trails/{id}/map" and no request is made
        // for it; the client loads it later. For id 42 the path part is "trails/42/map".
        String minimapUrl = getAPIURLREST(getService(), path, null);
        trail.setMinimapUrl(minimapUrl);

        return trail;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Pois Utils">

    @Override
    public Pois getPoiDetailsWithParameters(String params, int id) throws SityAPIException {

        // Same enrichment as for trails: the POI from the base class gets a minimap URL built from
        // "pois/{id}/map" without another request.
        Pois poi = super.getPoiDetailsWithParameters(params, id);
        String path = "pois/" + id + "/map";
        String minimapUrl = getAPIURLREST(getService(), path, null);
        poi.setMinimapUrl(minimapUrl);

        return poi;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Users Details Utils">

    /**
     * Get current user Details
     */
    public UserDetails getMyDetails() throws SityAPIException {
        // "me" is passed where a user name goes, so the path becomes "users/me".
        return getUserDetails("me");
    }

    /**
     * Same request as getUsersCriterias, with "me" as the user.
     */
    public ArrayList<UsersCriteria> getMyCriterias(ArrayList<String> criteria) throws SityAPIException {
        return getUsersCriterias("me", criteria);
    }

    @Deprecated
    public PaginatedQueryResult getMyMedals(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Delegates to getUsersMedals, which throws RuntimeException on every call.
        return getUsersMedals(paginatedParams, filters, sortParams, "me");
    }

    @Deprecated
    public PaginatedQueryResult getMyFriends(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Delegates to getUsersFriends, which throws RuntimeException on every call.
        return getUsersFriends(paginatedParams, filters, sortParams, "me");
    }

    public PaginatedQueryResult getMyCommunities(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Same as getUsersCommunities, with "me" as the user path segment.
        return getUsersCommunities(paginatedParams, filters, sortParams, "me");
    }

    /**
     * One GET on "users/{username}" returns two entries. The "user" entry becomes the STUsers
     * object; the optional "ssouser" entry becomes the SSO Users object.
     */
    public UserDetails getUserDetails(String username) throws SityAPIException {
        try {

            /* Obtaining data */
            String service = "users/" + username;
            Map<String, Object> data = getDataREST(service, null, DEFAULT_TIMEOUT);

            /* Parsing returned user and creating POJOs */
            LinkedHashMap userMap = (LinkedHashMap) data.get("user");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            // Converted whether or not the entry exists; a missing "user" entry leaves the user
            // part of the result null.
            STUsers user = mapper.convertValue(userMap, STUsers.class);

            // "ssouser" may be absent, and then the SSO part of the UserDetails stays null instead
            // of failing.
            LinkedHashMap ssoUserMap = (LinkedHashMap) data.get("ssouser");
            Users ssouser = null;
            if (ssoUserMap != null)
                ssouser = mapper.convertValue(ssoUserMap, Users.class);

            /* Creating return value with all data */
            UserDetails ud = new UserDetails();
            ud.setUser(user);
            ud.setSsouser(ssouser);

            return ud;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining user details");
        }
    }

    public ArrayList<UsersCriteria> getUsersCriterias(String username, ArrayList<String> criterias) throws SityAPIException {
        try {
            // Each criterion is followed by ";", and the last ";" is cut off below. ["a","b"]
            // gives "a;b;" and then "a;b".
            StringBuilder sCriterias = new StringBuilder("");
            for (String criteria : criterias) {
                sCriterias.append(criteria);
                sCriterias.append(";");
            }
            String sCriteria = sCriterias.toString();
            // With an empty list the string is "", and substring(0, -1) throws
            // StringIndexOutOfBoundsException, reported as "Error obtaining user criterias". A
            // null list fails the same way, one step earlier in the loop.
            sCriteria = sCriteria.substring(0, sCriteria.length() - 1);


            /* Obtaining data */
            String service = "users/" + username + "/criteria";
            // The joined names travel as a single "criteria" query parameter on a GET.
            Map<String, Object> data = getDataREST(service, "criteria=" + sCriteria, DEFAULT_TIMEOUT);


            /* Parsing returned criteria and creating objects if necessary. */
            ArrayList<Object> criteriaList = (ArrayList<Object>) data.get("criteriavalues");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            ArrayList<UsersCriteria> usersCriterias = new ArrayList<UsersCriteria>(criteriaList.size());
            for (Object criteriaMap : criteriaList) {
                UsersCriteria criteria = mapper.convertValue(criteriaMap, UsersCriteria.class);
                usersCriterias.add(criteria);
            }

            return usersCriterias;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining user criterias");
        }

    }

    /**
     * Not yet implemented.
     */
    @Deprecated
    public PaginatedQueryResult getUsersMedals(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, String username) throws SityAPIException {
        // Throws an unchecked RuntimeException outside any try block, so callers see it rather
        // than a SityAPIException.
        throw new RuntimeException("Not yet implemented!");
    }

    /**
     * Not yet implemented.
     */
    @Deprecated
    public PaginatedQueryResult getUsersFriends(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, String username) throws SityAPIException {
        // Like getUsersMedals, every call ends in an unchecked RuntimeException.
        throw new RuntimeException("Not yet implemented!");
    }

    public PaginatedQueryResult getUsersCommunities(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, String username) throws SityAPIException {
        /* Query string generation based on parameters */
        String queryString = null;

        // The query starts as null, and each present part is merged into it with
        // UrlUtils.concatParams: pagination first, then filters, then sort. Absent parts add
        // nothing.
        try {
            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(queryString, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null) {
                // Unlike getUserTrails, the sort is added whenever sortParams is non-null, even if
                // its field name is null.
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());
            }

            /* Obtaining data */
            String service = "users/" + username + "/communities";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "communities", CommunitiesUsers.class);

            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining communities of user");
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Folders Details Utils">

    public Folders getFolderDetails(int id) throws SityAPIException {
        try {

            /* Obtaining data */
            String service = "folders/" + id;
            // A single GET on "folders/{id}"; the folder comes back under the "folder" entry.
            Map<String, Object> data = getDataREST(service, null, DEFAULT_TIMEOUT);

            /* Parsing returned folder and creating POJOs */
            LinkedHashMap folderMap = (LinkedHashMap) data.get("folder");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            // A missing "folder" entry makes convertValue return null, so this method can return
            // null without an exception.
            Folders folder = mapper.convertValue(folderMap, Folders.class);

            return folder;
        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining folder details");
        }
    }



    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Newsfeed Utils">

    public PaginatedQueryResult getNewsfeed(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters) throws SityAPIException {
        // Passing null as the extra parameters leaves the query to pagination and filters only.
        return getNewsfeedWithAdditionalParams(paginatedParams, filters, null);
    }


    public PaginatedQueryResult getNewsfeed(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, double latitude, double longitude) throws SityAPIException {
        // The coordinates go through Java's double-to-string conversion: 41.38 and 2.17 give
        // "lat=41.38&lng=2.17", but 0.0001 gives "1.0E-4".
        return getNewsfeedWithAdditionalParams(paginatedParams, filters, "lat="+latitude+"&lng="+longitude);
    }


    /**
     * Parameters are merged in a fixed order: pagination, then filters, then the extra string,
     * which goes in as given after the rest.
     */
    public PaginatedQueryResult getNewsfeedWithAdditionalParams(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, String additionalParams) throws SityAPIException {
        try {
            System.out.println("getting news data ");
            /* Query string generation based on parameters */
            String queryString = null;

            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(queryString, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* additional params */
            if(additionalParams != null) {
                queryString = UrlUtils.concatParams(queryString, additionalParams);
            }

            /* Obtaining data */
            String service = "newsfeed";
            // The feed is a global GET on "newsfeed"; the community variant below only swaps this
            // path.
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);
                /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "newsfeed", Newsfeed.class);

            System.out.println("news data obtained ");
            /* Returning paginated result */

            pRes.getResults();
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining news");
        }
    }

    public PaginatedQueryResult getCommunityNewsfeed(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, Integer communityId) throws SityAPIException {
        return getCommunityNewsfeedWithAdditionalParams(paginatedParams, filters, communityId, null);
    }


    /**
     * Builds the coordinate string the same way as the global newsfeed overload.
     */
    public PaginatedQueryResult getCommunityNewsfeed(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, Integer communityId, double latitude, double longitude) throws SityAPIException {
        return getCommunityNewsfeedWithAdditionalParams(paginatedParams, filters, communityId, "lat="+latitude+"&lng="+longitude);
    }


    /**
     * Same query building as getNewsfeedWithAdditionalParams; only the path differs. It includes
     * the community id, and a null Integer becomes the text "null".
     */
    public PaginatedQueryResult getCommunityNewsfeedWithAdditionalParams(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, Integer communityId, String additionalParams) throws SityAPIException {
        try {
            System.out.println("getting news data for community");
            /* Query string generation based on parameters */
            String queryString = null;

            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(queryString, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* additional params */
            if(additionalParams != null) {
                queryString = UrlUtils.concatParams(queryString, additionalParams);
            }

            /* Obtaining data */
            String service = "communities/"+communityId+"/newsfeed";
            // Community feeds are read from "communities/{id}/newsfeed", and the response uses the
            // same "newsfeed" key as the global feed.
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);
                /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "newsfeed", Newsfeed.class);
            System.out.println("news data obtained for community");


            pRes.getResults();
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining news for community");
        }
    }

    /**
     * Lists a community's members as CommunitiesUsers rows read from the "members" entry of
     * "communities/{id}/members".
     */
    public PaginatedQueryResult getCommunityMembers(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, Integer communityId) throws SityAPIException {
        /* Query string generation based on parameters */
        String queryString = null;

        try {
            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null) {
                // Sort is added whenever sortParams is non-null, as in getUsersCommunities.
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());
            }

            /* Obtaining data */
            String service = "communities/" + communityId+ "/members";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "members", CommunitiesUsers.class);
            pRes.getResults();

            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining members for community");
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="UsersResources Utils">

    /**
     * Obtains current authenticated user trails paginated.
     */
    public PaginatedQueryResult getMyTrails(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Delegates with "me", so the path becomes "users/me/trails".
        return getUserTrails("me", paginatedParams, filters, sortParams);
    }


    /**
     * Obtains provided user trails.
     */
    public PaginatedQueryResult getUserTrails(String username, PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Builds the query from pagination, filters and sort, GETs "users/{username}/trails", and
        // reads Trails from the "trails" entry.
        try {
            System.out.println("getting userTrails data ");
            /* Query string generation based on parameters */
            String queryString = null;

            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null && sortParams.getFieldName() != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "users/" + username + "/trails";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "trails", Trails.class);
            System.out.println("user trails data obtained ");
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining trails");
        }
    }

    /**
     * Obtains current authenticated user POIs paginated.
     */
    public PaginatedQueryResult getMyPois(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Delegates with "me", so the path becomes "users/me/pois".
        return getUserPois("me", paginatedParams, filters, sortParams);
    }


    /**
     * Obtains provided user POIs paginated.
     */
    public PaginatedQueryResult getUserPois(String username, PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Same steps as getUserTrails, with the path ending "/pois" and Pois read from the "pois"
        // entry.
        try {
            System.out.println("getting userPois data ");
            /* Query string generation based on parameters */
            String queryString = null;

            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null && sortParams.getFieldName() != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "users/" + username + "/pois";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "pois", Pois.class);
            System.out.println("user pois data obtained ");
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining pois");
        }
    }

    public PaginatedQueryResult getMyNotifications(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // The path is fixed to the authenticated user, so there is no user name argument; results
        // are UsersNotifications read from "notifications".
        try {
            System.out.println("getting notifications data ");
            /* Query string generation based on parameters */
            String queryString = null;

            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null && sortParams.getFieldName() != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "users/me/notifications";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "notifications", UsersNotifications.class);
            System.out.println("user notifications data obtained ");
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining notifications");
        }
    }

    /**
     * The ids are joined with ";" into one parameter and sent, along with the status, through a
     * GET on the change-status path. The response is not read.
     */
    public void markNotification(int[] notificationIds, String readStatus) throws SityAPIException {
        try {
            /* Obtaining params */
            String params = "notifications_ids=";
            // Each id is followed by ";". For {3, 7} the string is "notifications_ids=3;7;" before
            // the last ";" is cut off.
            for(int i=0; i<notificationIds.length;i++) {
                params+=notificationIds[i]+";";
            }
            // The check matters for an empty array: nothing was appended, so there is no ";" to
            // remove and the parameter stays empty, giving "notifications_ids=&status=" plus the
            // status.
            if(params.endsWith(";"))
                params = params.substring(0,params.lastIndexOf(";"));
            // readStatus is appended as given. With ids {3, 7} the final string is
            // "notifications_ids=3;7&status=" followed by readStatus.
            params = params + "&status="+readStatus;

            /* Obtaining data */
            String service = "users/me/notifications/changestatus";
            getDataREST(service, params, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error marking notifications as read");
        }
    }

    /**
     * Obtains current authenticated user folders paginated.
     */
    public PaginatedQueryResult getMyFolders(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Delegates with "me", so the path becomes "users/me/folders".
        return getUserFolders("me", paginatedParams, filters, sortParams);
    }


    /**
     * Obtains provided user folders paginated.
     */
    public PaginatedQueryResult getUserFolders(String username, PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Same steps as getUserTrails, reading Folders from the "folders" entry of
        // "users/{username}/folders".
        try {
            System.out.println("getting userFolders data ");
            /* Query string generation based on parameters */
            String queryString = null;

            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null && sortParams.getFieldName() != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "users/" + username + "/folders";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "folders", Folders.class);
            System.out.println("user folders data obtained ");
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining folders");
        }
    }

    public PaginatedQueryResult getFolderTrails(int folderId,
                                                PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Lists the trails stored in one folder; the sort is added only when a field name is set.
        try {
            System.out.println("getting folderTrails data");
            /* Query string generation based on parameters */
            String queryString = null;

            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null && sortParams.getFieldName() != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "folders/" + folderId + "/trails";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "trails", Trails.class);
            System.out.println("folder trails data obtained");
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining folder trails");
        }
    }

    public PaginatedQueryResult getFolderPois(int folderId, PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Lists the POIs stored in one folder, read from the "pois" entry of "folders/{id}/pois".
        try {
            System.out.println("getting folderPois data");
            /* Query string generation based on parameters */
            String queryString = null;

            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null && sortParams.getFieldName() != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "folders/" + folderId + "/pois";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "pois", Pois.class);
            System.out.println("folder pois data obtained");
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining folder pois");
        }
    }

    public void addTrailToFolder(int trailId, int folderId) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "folders/" + folderId + "/trails";
            // The trail id is sent twice: in the map given to the four-argument postDataREST, and
            // as "trail_id" in the query string.
            Map<String, String> data = new HashMap<String, String>();
            data.put("trail_id", trailId + "");
            postDataREST(path, "trail_id=" + trailId, data, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error adding trail to folder");
        }
    }

    public void addPoiToFolder(int poiId, int folderId) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "folders/" + folderId + "/pois";
            Map<String, String> data = new HashMap<String, String>();
            data.put("poi_id", poiId + "");
            // Like addTrailToFolder, the POI id goes both in the posted map and in the query
            // string.
            postDataREST(path, "poi_id=" + poiId, data, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error adding poi to folder");
        }
    }

    public void removeTrail(int trailId) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "trails/" + trailId;
            // The id appears both in the path and in a "trail_id" query parameter of the DELETE.
            deleteDataREST(path, "trail_id=" + trailId, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error removing trail");
        }
    }

    /**
     * @deprecated use {@link #removePoi(int)}
     */
    @Deprecated
    public void removePOI(int poiId) throws SityAPIException {
        // Kept for older callers; it behaves exactly like removePoi.
        removePoi(poiId);
    }

    public void removePoi(int poiId) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "pois/" + poiId;
            // The DELETE carries the id both in the path and as "poi_id".
            deleteDataREST(path, "poi_id=" + poiId, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error removing POI");
        }
    }


    public void removeTrailFromFolder(int trailId, int folderId) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "folders/" + folderId + "/trails";

            // The folder is in the path and the trail to remove is chosen only by the "trail_id"
            // query parameter; the trail itself stays.
            deleteDataREST(path, "trail_id=" + trailId, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error removing trail to folder");
        }
    }

    public void removePoiFromFolder(int poiId, int folderId) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "folders/" + folderId + "/pois";
            Map<String, String> data = new HashMap<String, String>();
            data.put("poi_id", poiId + "");
            // Only the query parameter chooses which POI leaves the folder; no body is sent with
            // this DELETE.
            deleteDataREST(path, "poi_id=" + poiId, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error removing poi to folder");
        }
    }

    public void editFolder(Integer folderId, Folders folder)
            throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "folders/"+folderId;
            // A folder edit is a POST of the whole Folders object to the folder's own path, with
            // the key "data".
            postDataREST(path, null, "data", folder, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error editing folder");
        }

    }


    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Search Utils">

    /**
     * @param search
     * @param type
     * @param lang
     * @param parameters
     */
    public PaginatedQueryResult search(String search, Class type, String lang, PaginatedQueryParams parameters) throws SityAPIException {
        // Free-text search, with the result type chosen by the class argument. That class picks
        // the path and also types the elements of the result.
        try {
            System.out.println("getting search results");
            /* Query string generation based on parameters */
            String queryString = null;
            String typeName;

            /* Query Params */
            queryString = "q=" + UrlUtils.encode(search);
            // lang is joined with a literal "&", because the query already holds "q=".
            if (lang != null)
                queryString = queryString + "&lang=" + lang;

            /* Paginated params */
            if (parameters != null)
                queryString = UrlUtils.concatParams(queryString, parameters.getParamsQueryString());

            /* Obtaining data */
            String service = "search";
            // The path segment is the lower-cased simple class name: Trails.class gives
            // "search/trails". A null type throws NullPointerException here, which is wrapped as
            // "Error obtaining search results".
            typeName = type.getSimpleName().toLowerCase();
            // STUsers is the one class whose lower-cased name differs from the endpoint, so it is
            // mapped to "users" by hand.
            if (typeName.equals("stusers")) typeName = "users";
            service = service + "/" + typeName;
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);


            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "results", type);
            System.out.println("search results obtained");
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining search results");
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Media Utils">

    /**
     * @param mediaFile
     * @param trailId
     * @param media
     */
    public void uploadMedia(File mediaFile,
                            Integer trailId,
                            Medias media)
            throws SityAPIException {
        // No extra parameters: only the trail id, if present, goes into the query.
        uploadMedia(mediaFile, trailId, media, null);
    }

    public void uploadMedia(File mediaFile, String params) throws SityAPIException {
        // No trail and no metadata, so only the raw file and the caller's parameter string are
        // sent.
        uploadMedia(mediaFile, null, null, params);
    }

    public void uploadMedia(File mediaFile,
                            Integer trailId,
                            Medias media, String params)
            throws SityAPIException {
        try {
            // The trail id comes first, then the caller's string is merged in. With both null the
            // upload has no query at all.
            String queryString = null;
            if (trailId != null) {
                queryString = "trail_id=" + trailId;
            }
            if (params != null) {
                queryString = UrlUtils.concatParams(queryString, params);
            }

            /* Obtaining data */
            String service = "medias/upload";
            // Without metadata the shorter uploadFileREST overload is used. With metadata the
            // Medias object travels alongside the file under the key "media".
            if (media == null) {
                uploadFileREST(service, queryString, mediaFile, DEFAULT_TIMEOUT);
            } else {
                uploadFileREST(service, queryString, mediaFile, "media", media, DEFAULT_TIMEOUT);
            }

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error uploading record log");
        }
    }

    public void uploadOldFlags(File backupFlagLog, String folderName) throws SityAPIException {
        try {
            /* Obtaining data */
            String service = "trails/import/gpx";
            // The import always asks for private status and a new folder; folderName is appended
            // as given.
            String params = "status=private&id_folder=new&new_folder_name=" + folderName;
            uploadFileREST(service, params, backupFlagLog, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error uploading old flags");
        }

    }

    public void uploadRecordLog(File recordLog) throws SityAPIException {
        try {
            /* Obtaining data */
            String service = "trails/uploadrecordlog";
            // A plain file upload with no query parameters, to the record-log path.
            uploadFileREST(service, null, recordLog, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error uploading record log");
        }

    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Communities Utils">

    /**
     * @param communityId
     */
    public CommunitiesUsers getCommunityJoinStatus(Integer communityId) throws SityAPIException {
        // The same "communities/{id}/join" path serves three verbs: GET here reads the status,
        // POST in joinCommunity joins, and DELETE in leaveCommunity leaves.
        try {

            /* Obtaining data */
            String service = "communities/" + communityId + "/join";
            Map<String, Object> data = getDataREST(service, null, DEFAULT_TIMEOUT);

            /* Parsing returned community user status and creating POJOs */
            LinkedHashMap statusMap = (LinkedHashMap) data.get("status");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            // The membership comes back under "status". If the entry is missing, null is returned
            // rather than an exception.
            CommunitiesUsers status = mapper.convertValue(statusMap, CommunitiesUsers.class);

            return status;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining your community join status details");
        }
    }

    /**
     * This method joins a community
     *
     * @param communityId
     */
    public CommunitiesUsers joinCommunity(Integer communityId) throws SityAPIException {
        try {

            /* Obtaining data */
            String service = "communities/" + communityId + "/join";
            // The four-argument postDataREST is called with a null payload, so the path alone
            // carries the request; the new membership is read back from "status".
            Map<String, Object> data = postDataREST(service, null, null, DEFAULT_TIMEOUT);

            /* Parsing returned community user status and creating POJOs */
            LinkedHashMap statusMap = (LinkedHashMap) data.get("status");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            CommunitiesUsers status = mapper.convertValue(statusMap, CommunitiesUsers.class);

            return status;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error joining community");
        }
    }

    /**
     * This method leaves a community
     *
     * @param communityId
     */
    public void leaveCommunity(Integer communityId) throws SityAPIException {
        try {
            /* Obtaining data */
            String service = "communities/" + communityId + "/join";
            // A DELETE with no query; the response is not read.
            deleteDataREST(service, null, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error leaving community");
        }
    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Review Utils">


    /**
     * Returns List of reviews created by current authenticated user
     */
    public PaginatedQueryResult getMyReviews(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {
        // Delegates with "me", so the path becomes "users/me/reviews".
        return getUsersReviews(paginatedParams, filters, sortParams, "me");
    }

    /**
     * Returns List of reviews created by a user
     *
     * @param userId
     */
    public PaginatedQueryResult getUsersReviews(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, String userId) throws SityAPIException {

        /* Query string generation based on parameters */
        String queryString = null;

        // Same query building as getUsersCommunities; the sort is added whenever sortParams is
        // non-null. Reviews are read from the "reviews" entry.
        try {
            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "users/" + userId + "/reviews";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "reviews", Reviews.class);
            pRes.getResults();
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining reviews for user");
        }
    }

    /**
     * Returns List of reviews
     */
    public PaginatedQueryResult getReviews(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams) throws SityAPIException {

        /* Query string generation based on parameters */
        String queryString = null;

        // Same as getUsersReviews, but on the top-level "reviews" path, with no user.
        try {
            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "reviews";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "reviews", Reviews.class);
            pRes.getResults();
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining reviews");
        }
    }


    /**
     * Returns List of reviews related to a trail
     *
     * @param trailId
     */
    public PaginatedQueryResult getTrailReviews(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, Integer trailId) throws SityAPIException {

        /* Query string generation based on parameters */
        String queryString = null;

        // Same query building; the path puts the trail id in front of "/reviews".
        try {
            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "trails/" + trailId + "/reviews";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "reviews", Reviews.class);
            pRes.getResults();
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining reviews for trail");
        }
    }

    /**
     * Returns List of reviews related to a poi
     *
     * @param poiId
     */
    public PaginatedQueryResult getPoiReviews(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, Integer poiId) throws SityAPIException {

        /* Query string generation based on parameters */
        String queryString = null;

        // Same query building; the path puts the POI id in front of "/reviews".
        try {
            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "pois/" + poiId + "/reviews";
            Map<String, Object> data = getDataREST(service, queryString, DEFAULT_TIMEOUT);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "reviews", Reviews.class);
            pRes.getResults();
            /* Returning paginated result */
            return pRes;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining reviews for poi");
        }
    }

    /**
     * Returns review details (content) associated with the given reviewId
     *
     * @param reviewId
     */
    public Reviews getReviewDetails(int reviewId) throws SityAPIException {
        try {

            /* Obtaining data */
            String service = "reviews/" + reviewId;
            Map<String, Object> data = getDataREST(service, null, DEFAULT_TIMEOUT);

            /* Parsing returned review and creating POJOs */
            LinkedHashMap reviewsMap = (LinkedHashMap) data.get("reviews");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            Reviews review = mapper.convertValue(reviewsMap, Reviews.class);

            return review;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining review details");
        }
    }


    /**
     * Add a review. Review details are obtained from provided review parameter.
     *
     * @param review
     * @return Created review
     */
    public Reviews addReview(Reviews review) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "reviews";
            // Creation posts to the collection path and reads the stored review back from
            // "reviews".
            Map<String, Object> data = postDataREST(path, null, "data", review, DEFAULT_TIMEOUT);

            /* Obtaining new review */
            LinkedHashMap reviewMap = (LinkedHashMap) data.get("reviews");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            Reviews result = mapper.convertValue(reviewMap, Reviews.class);
            return result;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error adding review");
        }
    }

    /**
     * Edit a review.
     *
     * @param review
     */
    public void editReview(Integer reviewId,
                           Reviews review)
            throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "reviews/" + reviewId;
            // Edits post to "reviews/{id}"; no review is returned to the caller.
            postDataREST(path, null, "data", review, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error editing review");
        }

    }

    /**
     * Removes a review
     *
     * @param reviewId
     */
    public void removeReview(Integer reviewId) throws SityAPIException {
        try {
            /* Obtaining data */
            String path = "reviews/" + reviewId;
            // The id is sent both in the path and as "review_id".
            deleteDataREST(path, "review_id=" + reviewId, DEFAULT_TIMEOUT);

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error removing review");
        }
    }

    /**
     * Not yet implemented.
     */
    @Deprecated
    public void moderateReview(Integer reviewId, boolean accept) throws SityAPIException, OperationNotSupportedException {
        // Unlike the other placeholders, this throws the checked OperationNotSupportedException,
        // which is why it appears in the signature.
        throw new OperationNotSupportedException("Not yet implemented!");
    }


    /**
     * Returns review for provided object and current authenticated user.
     *
     * @param object Must be Trails or POI only !
     * @throws SityAPIException Thrown when object is no Trail neither POI
     */
    public Reviews getMyReviewForObject(Object object) throws SityAPIException {
        // Chooses the path by the object's runtime type. null and any other type match neither
        // instanceof test and end in the 400 SityAPIException. That exception is caught by the
        // first handler and rethrown as it is.
        try {
            if (object instanceof Trails) {
                String path = "trails/" + ((Trails) object).getId() + "/reviews/mine";
                Map<String, Object> data = getDataREST(path, null, DEFAULT_TIMEOUT);
                // The "mine" endpoints return the review under the singular "review" key.
                LinkedHashMap reviewsMap = (LinkedHashMap) data.get("review");
                ObjectMapper mapper = JsonUtils.getObjectMapper();
                Reviews review = mapper.convertValue(reviewsMap, Reviews.class);
                return review;
            } else if (object instanceof Pois) {
                String path = "pois/" + ((Pois) object).getId() + "/reviews/mine";
                Map<String, Object> data = getDataREST(path, null, DEFAULT_TIMEOUT);
                LinkedHashMap reviewsMap = (LinkedHashMap) data.get("review");
                ObjectMapper mapper = JsonUtils.getObjectMapper();
                Reviews review = mapper.convertValue(reviewsMap, Reviews.class);
                return review;
            } else
                throw new SityAPIException(400, "error_request", "Bad request");
        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            // Unlike most handlers here, this one does not print the stack trace; only the new
            // exception's message remains.
            throw new SityAPIException("Error getting review for object");
        }
    }

    /**
     * Adds (edit) review for provided object and current authenticated user.
     *
     * @param object Must be Trails or POI only !
     * @param review
     * @throws SityAPIException Thrown when object is no Trail neither POI
     */
    public Reviews addMyReviewForObject(Object object, Reviews review) throws SityAPIException {
        // Trails and Pois are told apart by runtime type, and anything else gets the 400
        // exception. Both branches post with the key "data" and share the parsing that follows.
        try {
            Map<String, Object> data;
            if (object instanceof Trails) {
                String path = "trails/" + ((Trails) object).getId() + "/reviews/mine";
                data = postDataREST(path, null, "data", review, DEFAULT_TIMEOUT);
            } else if (object instanceof Pois) {
                String path = "pois/" + ((Pois) object).getId() + "/reviews/mine";

                data = postDataREST(path, null, "data", review, DEFAULT_TIMEOUT);
            } else
                throw new SityAPIException(400, "error_request", "Bad request");

            // Reached only after one of the two posts; the stored review is read from "review",
            // and a missing entry gives null.
            LinkedHashMap reviewsMap = (LinkedHashMap) data.get("review");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            Reviews reviewObtained = mapper.convertValue(reviewsMap, Reviews.class);
            return reviewObtained;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            throw new SityAPIException("Error adding review for object");
        }
    }

    /**
     * Edit review for provided object and current authenticated user.
     *
     * @param object Must be Trails or POI only !
     * @param review
     * @throws SityAPIException Thrown when object is no Trail neither POI
     */
    public void editMyReviewForObject(Object object, Reviews review) throws SityAPIException {
        // The returned review is dropped, so callers learn only of success or an exception.
        addMyReviewForObject(object, review); // same request as adding
    }


    /**
     * Remove review for provided object and current authenticated user.
     *
     * @param object Must be Trails or POI only !
     * @throws SityAPIException Thrown when object is no Trail neither POI
     */
    public void removeMyReviewForObject(Object object) throws SityAPIException {
        // Same type dispatch as the get and add variants: a DELETE on the object's "reviews/mine"
        // path.
        try {
            if (object instanceof Trails) {
                String path = "trails/" + ((Trails) object).getId() + "/reviews/mine";
                deleteDataREST(path, null, DEFAULT_TIMEOUT);
            } else if (object instanceof Pois) {
                String path = "pois/" + ((Pois) object).getId() + "/reviews/mine";
                deleteDataREST(path, null, DEFAULT_TIMEOUT);
            } else
                throw new SityAPIException(400, "error_request", "Bad request");

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            throw new SityAPIException("Error removing review for object");
        }
    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Communities Util">


    /**
     * Returns list of joined communities for the current authenticated user
     */
    public PaginatedQueryResult getMyCommunitiesUsers(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, String userId) throws SityAPIException {
        // Delegates to getCommunitiesUsers with "me" in the path.
        return getCommunitiesUsers( paginatedParams,filters, sortParams, "me");
    }
    /**
     * Returns list of joined communities for provided user
     *
     * @param userId
     */
    public PaginatedQueryResult getCommunitiesUsers(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, String userId) throws SityAPIException {
        // Uses DEFAULT_TIMEOUT; the five-argument overload takes a caller timeout instead.
        return getCommunitiesUsers( paginatedParams, filters, sortParams, userId, DEFAULT_TIMEOUT);
    }
    /**
     * Same request as getUsersCommunities, but the caller's timeout is passed to getDataREST.
     */
    public PaginatedQueryResult getCommunitiesUsers(PaginatedQueryParams paginatedParams, ArrayList<FilterCriteria> filters, SortParams sortParams, String userId, int connectionTimeOutMilliseconds) throws SityAPIException {

        /* Query string generation based on parameters */
        String queryString = null;

        try {
            /* Paginated params */
            if (paginatedParams != null)
                queryString = UrlUtils.concatParams(null, paginatedParams.getParamsQueryString());

            /* Filter Criteria */
            if (filters != null)
                queryString = UrlUtils.concatParams(queryString, FilterCriteria.getQueryString(filters));

            /* Sort parameters */
            if (sortParams != null)
                queryString = UrlUtils.concatParams(queryString, "sort=" + sortParams.getParamForQueryString());

            /* Obtaining data */
            String service = "users/" + userId + "/communities";
            Map<String, Object> data = getDataREST(service, queryString, connectionTimeOutMilliseconds);

            /* Creating paginated result from data */
            PaginatedQueryResult pRes = new PaginatedQueryResult(data, "communities", CommunitiesUsers.class);
            pRes.getResults();

            return pRes;
        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error obtaining communities of users");
        }

    }



    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Medias Utils">


    public Medias addMedia() throws SityAPIException {
        // Creates a media record with no fields set by the caller.
        return addMedia(null);
    }

    public Medias addMedia(Medias media) throws SityAPIException {
        try {

            /* Obtaining data */
            String path = "medias";
            // A null argument is replaced by an empty Medias, so the POST always carries an object
            // under "data"; the stored copy is read back from "media".
            if (media == null) {
                media = new Medias();
            }
            Map<String, Object> data = postDataREST(path, null, "data", media, DEFAULT_TIMEOUT);

            /* Obtaining new media */
            LinkedHashMap mediaMap = (LinkedHashMap) data.get("media");
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            Medias result = mapper.convertValue(mediaMap, Medias.class);
            return result;

        } catch (SityAPIException sae) {
            throw sae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SityAPIException("Error adding media");
        }
    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Signals Thread Utils">

    public interface OnSignalListener {
        /**
         * Called on the polling thread, with an exception for a failed round or a 403; never
         * called for a signal that arrived.
         */
        void onError(SityAPIException sae);

        /**
         * Called on the polling thread for each signal received with HTTP 200 and status
         * "SUCCESS".
         */
        void onSignalReceived(AsyncSignal signal);
    }

    /**
     * Read by the polling loop on every pass; clearing it ends the loop once the request in flight
     * returns.
     */
    private boolean mListening = false;
    /**
     * Counts failed rounds in a row; waitForResponse stops listening once it passes 3 and resets
     * it to 0 on a good signal.
     */
    private int mErrorLoop = 0;
    /**
     * Set while a polling thread exists, and cleared by stopListeningForSignals so the next start
     * creates a new thread.
     */
    private Thread mThread = null;
    /**
     * At most one listener; the setter replaces any earlier one.
     */
    private OnSignalListener mSignalListener;

    /**
     * A second call while already listening does nothing. A call after stop resets the error count
     * and, since stop cleared mThread, starts a new thread.
     */
    public void startListeningForSignals() {
        if (mListening) return;
        mListening = true;
        mErrorLoop = 0;

        if (mThread == null) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // Each pass performs one long-poll request; the flag is only checked between
                    // requests.
                    while (mListening) {
                        waitForResponse();
                    }
                }
            };

            mThread = new Thread(run);
            mThread.start();
        }
    }
    /**
     * Kept in a field so that stopListeningForSignals, on another thread, can disconnect the
     * request that is blocking on a read.
     */
    private HttpURLConnection mSignalConnection;

    /**
     * Clears the flag first so the loop ends. Disconnecting breaks a blocked read; if no
     * connection exists yet, the NullPointerException is swallowed. waitForResponse itself calls
     * this after repeated failures.
     */
    public void stopListeningForSignals() {
        if (!mListening) return;
        mListening = false;
        if (mThread != null) {
            try {
                mSignalConnection.disconnect();
            } catch (Exception e) {
            }
            mThread = null;
        }
    }

    public void setOnSignalListener(OnSignalListener listener) {
        this.mSignalListener = listener;
    }

    /**
     * Performs one long-poll request for an async signal. A signal read from an HTTP 200 resets
     * mErrorLoop to 0. A 403, any other status, or any exception adds one to it. When an exception
     * is caught, this method calls itself at once instead of returning to the loop. The check
     * below bounds that recursion, because each failed round increments the counter before
     * retrying.
     */
    private void waitForResponse() {
        try {
            // With the count reset to 0 on start, four failed rounds in a row take it to 4, and
            // the next entry stops listening; three failures still lead to another try.
            if (mErrorLoop > 3){
                stopListeningForSignals();
                return;
            }

            URL fullUrl = null;
            // The current time in milliseconds is added as "t", so each poll URL differs from the
            // last.
            String timestamp = ""+(new Date().getTime());
            // The SSO token is placed in the URL as "asyncssotoken"; it comes from the inherited
            // userSSOToken field.
            String asyncSSOToken = this.userSSOToken;

            // Only the local development level builds a plain http URL from the configured host
            // and port.
            if (this.getApi_level() == this.API_LEVEL_DEV_LOCAL) {
                fullUrl = new URL("http://" + this.getDev_server_host() + ":" + this.getDev_server_port() + "/asyncSignals?source=android&asyncssotoken="+asyncSSOToken+"&t="+timestamp);
            } else {
                // dev, accept, prod and prod CDN: the signals host of the level's platform
                fullUrl = new URL(getLevelURL() + "/asyncSignals?source=android&asyncssotoken="+asyncSSOToken+"&t="+timestamp);
            }

            // Checked again right before opening, so a stop that came in after the loop check does
            // not start a new request.
            if (!mListening) return;
            mSignalConnection = (HttpURLConnection) fullUrl.openConnection();
            // (no chunked streaming mode: the GET sends no body, and the JDK's connection, the
            // app's host here, then refuses to read the answer)
            mSignalConnection.setRequestMethod("GET");
            // Asks the server to close the connection after the reply, so each poll opens a new
            // connection.
            mSignalConnection.addRequestProperty("Connection", "close");

            // The cookies must be added before connect, because HttpURLConnection refuses to set
            // request headers once it is connected.
            retreiveCookies(mSignalConnection);

            // Only the connect timeout is set, to one second. The read timeout stays at
            // HttpURLConnection's default of zero, so the long poll can wait as long as the server
            // holds it.
            mSignalConnection.setConnectTimeout(1000);
            mSignalConnection.connect();

            // Read result
            ObjectMapper mapper = JsonUtils.getObjectMapper();
            // Cookies from the response are kept only on 200; other statuses do not update the
            // store.
            if (mSignalConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                storeCookies(mSignalConnection);
                JSONResponse response = mapper.readValue(mSignalConnection.getInputStream(), JSONResponse.class);
                // A 200 whose body status is not "SUCCESS" is thrown here and handled by the catch
                // below: reported, counted, then retried at once.
                if (!response.getStatus().equals("SUCCESS")) {
                    throw new SityAPIException("Status code " + response.getStatus());
                }

                // Make object
                AsyncSignal signal = mapper.convertValue(response.getData().get("asyncMessage"), AsyncSignal.class);
                // Only a fully parsed signal clears the failure count.
                mErrorLoop = 0;

                // Broadcast
                if (mSignalListener != null) mSignalListener.onSignalReceived(signal);
            } else if(mSignalConnection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                // A 403 is reported and counted but not retried here; control returns to the loop,
                // which polls again while listening.
                if (mSignalListener != null)
                    mSignalListener.onError(new SityAPIException("Wrong response code: " + mSignalConnection.getResponseCode()));
                mErrorLoop++;
            } else {
                // The error body is parsed as a JSONResponse. If there is no error body or it is
                // not valid JSON, this throws, and the round goes through the catch path instead,
                // counted once.
                JSONResponse response = mapper.readValue(mSignalConnection.getErrorStream(), JSONResponse.class);
                if (mSignalListener != null)
                    mSignalListener.onError(new SityAPIException("Wrong response code: " + mSignalConnection.getResponseCode()));
                mErrorLoop++;
            }

        } catch (Exception e) {
            // The listener gets the exception wrapped with its toString text as the message; the
            // count rises and the next round starts before control returns to the loop.
            if (mSignalListener != null)
                mSignalListener.onError(new SityAPIException(e.toString(), e));
            e.printStackTrace();
            mErrorLoop++;
            waitForResponse();
        }
        if (!mListening) {
        }
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Sessions tools Utils">

    private CookieManager mCookieManager = new CookieManager();

    /**
     * Gather current cookies and add them to the request header.
     *
     * @param httpUrlConnection the current http request
     */
    private void retreiveCookies(HttpURLConnection httpUrlConnection) {
        // Reads every cookie in the store, without matching it to this URL, and sends them all as
        // one Cookie header.
        List<HttpCookie> cookies = mCookieManager.getCookieStore().getCookies();
        if (cookies.size() > 0) {
            // Add all cookies :
            StringBuilder sb = new StringBuilder();
            for (HttpCookie cookie : cookies) {
                // Each cookie is written in its toString form; two plain cookies a=1 and b=2 give
                // "a=1;b=2" after the trim below.
                sb.append(cookie);
                sb.append(";");
            }
            // Safe only because the size check guarantees at least one cookie, so there is always
            // a trailing ";" to remove.
            sb.deleteCharAt(sb.length() - 1);
            httpUrlConnection.setRequestProperty("Cookie", sb.toString());
        }
    }
    /**
     * Store the cookies received in the Set-Cookie header into the cookie manager
     *
     * @param httpUrlConnection the current http connection
     */
    private void storeCookies(HttpURLConnection httpUrlConnection) {
        // Reads the Set-Cookie values of the response; with no such header the list is null and
        // nothing is stored.
        List<String> cookiesList = httpUrlConnection.getHeaderFields().get("Set-Cookie");
        if(cookiesList != null) {
            for(String cookieString : cookiesList) {
                // Only the first cookie parsed from each header value is kept, and it is stored
                // with a null URI, so the store does not tie it to a host. HttpCookie.parse throws
                // IllegalArgumentException on a malformed header, and waitForResponse treats that
                // as a failed round.
                mCookieManager.getCookieStore().add(null,HttpCookie.parse(cookieString).get(0));
            }
        }
    }


    //</editor-fold>

    @Override
    protected String getService() {
        // The service name that getAPIURLREST receives when the minimap URLs for trails and POIs
        // are built.
        return "belveria";
    }
}
