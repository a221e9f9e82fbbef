/*
 * Runs the app's list, detail and map-type requests through DataManager.runAsync, with one Request
 * per call. Each public list method supplies an entity class, a converter, an optional context id
 * and a ListQuery naming the client call. runList then builds the sort, or none, and the filters,
 * runs the query with a fresh apiClient() and passes the result to answer. The offline lists take
 * the same path through runOffline, using the local database's builders. answer writes the
 * result's paging back into the caller's PageInfo, so every list request changes that object.
 */
package com.belveria.data.managers;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;

import com.belveria.data.Trail;
import com.belveria.data.api.FilterInfo;
import com.belveria.data.api.PageInfo;
import com.belveria.data.api.SortInfo;
import com.belveria.data.converters.BasicEntityConverter;
import com.belveria.data.converters.FolderConverter;
import com.belveria.data.converters.MaptypeConverter;
import com.belveria.data.converters.PlaceConverter;
import com.belveria.data.converters.TrailConverter;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.entities.ObjectIndex;
import com.belveria.location.LocationReference;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClient;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClientFactory;
import com.fenvelin.belveria.entities.Folders;
import com.fenvelin.belveria.entities.Pois;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.data.DataManager;
import com.fenvelin.libs.sityapi.filtering.FilterCriteria;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryResult;
import com.fenvelin.libs.sityapi.sorting.SortParams;
import com.fenvelin.libs.util.JsonUtils;
import com.fenvelin.maps.entities.GLVMapsMaptypesgroupsList;
import com.fenvelin.maps.entities.MapsMaptypes;
import com.fenvelin.maps.entities.MapsMaptypesgroups;

import java.util.ArrayList;

/**
 * The app's data requests, run in the background, answered to the listeners on the main thread
 * under the request code they were started with. List requests merge the paging of the answer into
 * the PageInfo they were given and answer the page's trails, places or folders; the lists of a
 * context (community, user, folder) answer a Bundle {"dataID": the context's id, "data": the list}.
 * The platform is the server of the system property "belveria.server".
 */
public class AppDataManager extends DataManager {

    /**
     * Names the server that is passed to the client factory. When the property is unset,
     * System.getProperty returns null and that null is passed on.
     */
    public static final String SERVER_PROPERTY = "belveria.server";
    public static final String KEY_DATA_ID = "dataID";
    public static final String KEY_DATA = "data";

    /**
     * The single instance is created lazily, and instance() is synchronized, so concurrent first
     * calls still create only one.
     */
    private static AppDataManager sInstance;

    public static synchronized AppDataManager instance() {
        if (sInstance == null) sInstance = new AppDataManager();
        return sInstance;
    }

    /**
     * @return a client of the platform, with the signed-in account's token when there is one
     */
    public GLBelveriaApiClient apiClient() {
        // A client is fetched on each call, so the account check and the token lookup below run
        // again for every request.
        GLBelveriaApiClient client = (GLBelveriaApiClient) GLBelveriaApiClientFactory.getApiClient(System.getProperty(SERVER_PROPERTY));
        if (GLVSityAccountDataManager.instance().hasAccount()) {
            // getAuthTokenSynchronous can block. Within this class, apiClient() is called only
            // inside Request.run bodies that are handed to runAsync.
            client.setUserSSOToken(GLVSityAccountDataManager.instance().getAuthTokenSynchronous());
        }
        return client;
    }

    /** A platform list query run in the background. */
    private interface ListQuery {
        /**
         * Receives the ready client, the filters and the sort, which may be null, and returns the
         * paginated result. Each list method supplies one that names its client call and adds its
         * own context and page parameters.
         */
        PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception;
    }

    /**
     * Runs the query, merges its paging into pageInfo and answers the converted items, in a Bundle
     * with the context's id when contextId is not null.
     */
    private void runList(int requestCode, final PageInfo pageInfo, final SortInfo sortInfo, final FilterInfo filterInfo,
                         final Class<?> entityClass, final BasicEntityConverter converter, final Integer contextId, final ListQuery query) {
        runAsync(requestCode, new Request() {
            @Override
            public Object run() throws Exception {
                // No sort is sent when sortInfo is null or when isValidForObject rejects the
                // entity class.
                SortParams sort = sortInfo != null && sortInfo.isValidForObject(entityClass) ? sortInfo.buildObjectForAPI() : null;
                // filterInfo is read without a null check, so callers must pass one. The query
                // reads pageInfo for its page parameters before answer merges the result into it.
                PaginatedQueryResult result = query.run(apiClient(), filterInfo.buildObjectForAPI(), sort);
                return answer(result, pageInfo, converter, contextId);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object answer(PaginatedQueryResult result, PageInfo pageInfo, BasicEntityConverter converter, Integer contextId) throws Exception {
        // Paging is merged before conversion, so pageInfo is already updated even if the
        // conversion then throws.
        pageInfo.mergeWithPaginatedQueryResult(result);
        // These are raw casts: the converter receives the result's list, and its output is taken
        // as an ArrayList.
        ArrayList items = (ArrayList) converter.convert((ArrayList) result.getResults());
        // Catalog, offline and "my" lists pass a null contextId and get the bare list back; the
        // lists of a community, user or folder get the Bundle.
        if (contextId == null) return items;
        Bundle bundle = new Bundle();
        // contextId is unboxed here, so the community, user or folder id comes back as an int.
        bundle.putInt(KEY_DATA_ID, contextId);
        // The unchecked cast needs the converted items to be Parcelable to sit in the Bundle.
        bundle.putParcelableArrayList(KEY_DATA, (ArrayList<Parcelable>) items);
        return bundle;
    }

    private static Double latitude() {
        Location reference = LocationReference.instance().getReference();
        // With no reference location, this and longitude() return null, and the client call
        // receives those nulls as they are.
        return reference == null ? null : reference.getLatitude();
    }

    private static Double longitude() {
        Location reference = LocationReference.instance().getReference();
        return reference == null ? null : reference.getLongitude();
    }

    // Catalog

    /** The platform's trails, from the point of reference. */
    public void asyncTrails(int requestCode, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        // A null contextId means the answer is the converted list alone.
        runList(requestCode, pageInfo, sortInfo, filterInfo, Trails.class, new TrailConverter(), null, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                // The page parameters are built when the request runs, from pageInfo as it is at
                // that moment.
                return client.getTrails(latitude(), longitude(), pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    /** The platform's places, from the point of reference. */
    public void asyncPlaces(int requestCode, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Pois.class, new PlaceConverter(), null, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                return client.getPois(latitude(), longitude(), pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    /** The trails stored on the device. */
    public void asyncOfflineTrails(int requestCode, PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        // Stored objects of type "trail", converted by the same converter as the platform's
        // trails.
        runOffline(requestCode, ObjectIndex.TYPE_TRAIL, pageInfo, sortInfo, filterInfo, Trails.class, new TrailConverter());
    }

    /** The places stored on the device. */
    public void asyncOfflinePlaces(int requestCode, PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runOffline(requestCode, ObjectIndex.TYPE_PLACE, pageInfo, sortInfo, filterInfo, Pois.class, new PlaceConverter());
    }

    private void runOffline(int requestCode, final String type, final PageInfo pageInfo, final SortInfo sortInfo, final FilterInfo filterInfo,
                            final Class<?> entityClass, final BasicEntityConverter converter) {
        runAsync(requestCode, new Request() {
            @Override
            public Object run() throws Exception {
                // Follows the same rule as runList, but the sort is built for the local database.
                SortParams sort = sortInfo != null && sortInfo.isValidForObject(entityClass) ? sortInfo.buildObjectForLocalDatabase() : null;
                // The data database pages, sorts and filters the stored objects of the given type,
                // using the local-database forms of pageInfo and filterInfo.
                PaginatedQueryResult result = DatabaseHelper.getDataDatabase().getStoredObjects(type, pageInfo.buildObjectForLocalDatabase(),
                        sort, filterInfo.buildObjectForLocalDatabase(), entityClass);
                return answer(result, pageInfo, converter, null);
            }
        });
    }

    // The signed-in user's

    public void asyncMyTrails(int requestCode, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Trails.class, new TrailConverter(), null, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                // No reference coordinates here: the signed-in user's trails are requested with
                // only the page, the filters and the sort.
                return client.getMyTrails(pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    public void asyncMyPlaces(int requestCode, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Pois.class, new PlaceConverter(), null, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                return client.getMyPois(pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    public void asyncMyFolders(int requestCode, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Folders.class, new FolderConverter(), null, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                return client.getMyFolders(pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    // A community's

    public void asyncTrailsOfCommunity(int requestCode, final int communityId, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        // communityId is boxed into contextId, so this answer is a Bundle carrying the community
        // id.
        runList(requestCode, pageInfo, sortInfo, filterInfo, Trails.class, new TrailConverter(), communityId, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                // In this overload the community id comes before the reference coordinates.
                return client.getTrails(communityId, latitude(), longitude(), pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    public void asyncPlacesOfCommunity(int requestCode, final int communityId, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Pois.class, new PlaceConverter(), communityId, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                return client.getPois(communityId, latitude(), longitude(), pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    // A user's (by id)

    public void asyncTrailsOfUser(int requestCode, final int userId, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Trails.class, new TrailConverter(), userId, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                // The user id goes to the client as a string (42 becomes "42"), while the Bundle
                // keeps it as the int 42.
                return client.getUserTrails(String.valueOf(userId), pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    public void asyncPlacesOfUser(int requestCode, final int userId, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Pois.class, new PlaceConverter(), userId, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                return client.getUserPois(String.valueOf(userId), pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    public void asyncFoldersOfUser(int requestCode, final int userId, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Folders.class, new FolderConverter(), userId, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                return client.getUserFolders(String.valueOf(userId), pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    // A folder's

    public void asyncTrailsOfFolder(int requestCode, final int folderId, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Trails.class, new TrailConverter(), folderId, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                // Unlike the user lists, the folder id goes to the client as an int.
                return client.getFolderTrails(folderId, pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    public void asyncPlacesOfFolder(int requestCode, final int folderId, final PageInfo pageInfo, SortInfo sortInfo, FilterInfo filterInfo) {
        runList(requestCode, pageInfo, sortInfo, filterInfo, Pois.class, new PlaceConverter(), folderId, new ListQuery() {
            @Override
            public PaginatedQueryResult run(GLBelveriaApiClient client, ArrayList<FilterCriteria> filters, SortParams sort) throws Exception {
                return client.getFolderPois(folderId, pageInfo.buildObjectForAPI(), filters, sort);
            }
        });
    }

    // Details

    /** A trail with its details and its places. */
    public void asyncTrailDetails(int requestCode, final long trailId) {
        runAsync(requestCode, new Request() {
            @Override
            public Object run() throws Exception {
                // The long id is narrowed to int for the client, and the converter is set to keep
                // the details.
                Trail trail = new TrailConverter().setWithDetails(true).convert(apiClient().getTrailDetails((int) trailId, true));
                ArrayList<FilterCriteria> ofTrail = new ArrayList<>();
                // A single-value IN criterion on idTrail selects this trail's places; for example,
                // trail 17 gives idTrail IN ["17"].
                ofTrail.add(new FilterCriteria("idTrail", FilterCriteria.OPERATOR_IN, String.valueOf(trailId)));
                // A second platform request, with no page and no sort parameters. Its converted
                // places are copied into a new list that is set on the trail's details.
                trail.getDetails().setPlaces(new ArrayList<>(new PlaceConverter().convert((ArrayList<Pois>) apiClient().getPois(null, ofTrail, null).getResults())));
                return trail;
            }
        });
    }

    /** A place with its details. */
    public void asyncPlaceDetails(int requestCode, final long placeId) {
        runAsync(requestCode, new Request() {
            @Override
            public Object run() throws Exception {
                // One request; the converted place is the answer itself, with no Bundle.
                return new PlaceConverter().convert(apiClient().getPoiDetails((int) placeId));
            }
        });
    }

    // Map types

    /**
     * The platform's map types, group after group, each with its group set; they replace the map
     * types of the map database, where MapTypesManager finds them.
     */
    public void asyncMaptypes(int requestCode) {
        runAsync(requestCode, new Request() {
            @Override
            public Object run() throws Exception {
                // Jackson's ObjectMapper maps the untyped REST answer for "maptypesgroups" into
                // the group list type.
                GLVMapsMaptypesgroupsList groups = JsonUtils.getObjectMapper().convertValue(
                        apiClient().getDataREST("maptypesgroups", null), GLVMapsMaptypesgroupsList.class);
                ArrayList<MapsMaptypes> maptypes = new ArrayList<>();
                // Flattens the groups in order: group A with 2 types and group B with 3 give one
                // list of 5, with A's types first.
                for (MapsMaptypesgroups group : groups.getMaptypesgroups())
                    maptypes.addAll(group.getMapsMaptypesCollection());
                // The map database is replaced before the answer is built, so it holds the new
                // types even if the conversion below throws.
                DatabaseHelper.getMapDatabase().setMaptypes(maptypes);
                // The answer keeps the grouping: the groups are converted one by one and copied
                // into a new ArrayList.
                return new ArrayList<>(new MaptypeConverter().convertGroupArray(groups.getMaptypesgroups()));
            }
        });
    }
}
