/*
 * Wraps a REST service with typed queries for trails, points of interest and communities. Public
 * overloads turn an optional community id and coordinates into a query string and pass it to one
 * private builder per resource. That builder adds pagination, filter and sort parameters, calls
 * getDataREST and wraps the reply in a PaginatedQueryResult; list-returning overloads pass null
 * for those and unwrap getResults. Detail methods fetch one record by id and map a single JSON
 * object onto an entity with Jackson. Subclasses supply the service name through getService.
 */
package com.fenvelin.belveria.apiclient;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvelin.libs.sityapi.AbstractSityAPIClient;
import com.fenvelin.libs.sityapi.SityAPIException;
import com.fenvelin.libs.sityapi.filtering.FilterCriteria;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryParams;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryResult;
import com.fenvelin.libs.sityapi.sorting.SortParams;
import com.fenvelin.libs.util.JsonUtils;
import com.fenvelin.libs.util.UrlUtils;
import com.fenvelin.belveria.entities.Communities;
import com.fenvelin.belveria.entities.Pois;
import com.fenvelin.belveria.entities.Trails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class GLBelveriaAbstractApiClient extends AbstractSityAPIClient {
	/**
	 * Passed as the third argument of getDataREST by the paginated and detail fetches;
	 * getCommunityDetails and the zoom-based getCommunities call the two-argument form instead.
	 */
	protected static final int DEFAULT_TIMEOUT = 10;
	public GLBelveriaAbstractApiClient(String base_url) {
		super(base_url);
		// Every instance starts at the CDN production level. GLBelveriaApiClientFactory always
		// replaces this level afterwards.
		setApi_level(API_LEVEL_PROD_CDN);
	}

	public ArrayList<Trails> getTrails() throws SityAPIException {
		// The cast selects the paginated overload, because a bare null would fit both it and
		// getTrails(Integer, Double, Double), which the compiler rejects as ambiguous; the
		// unchecked cast of getResults assumes the list holds Trails.
		return (ArrayList<Trails>) getTrails((PaginatedQueryParams)null, null, null).getResults();
	}

	public PaginatedQueryResult getTrails(PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		return getTrailsWithParameters(null, pagination, criteria, sort);
	}

	public ArrayList<Trails> getTrails(Double lat, Double lng) throws SityAPIException {
		return (ArrayList<Trails>) getTrails(lat, lng, null, null, null).getResults();
	}

	public PaginatedQueryResult getTrails(Double lat, Double lng, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		String parameters = null;
		// Coordinates are sent only as a pair; if either is null both are dropped and the query
		// stays null. For lat 41.5 and lng 2.1 the query is lat=41.5&lng=2.1.
		if (lat != null && lng != null) {
			parameters = "lat="+lat+"&lng="+lng;
		}
		return getTrailsWithParameters(parameters, pagination, criteria, sort);
	}

	public ArrayList<Trails> getTrails(Integer idCommunity) throws SityAPIException {
		// Resolves to the (Integer, Double, Double) overload with null coordinates, so the query
		// is just id_community=N.
		return getTrails(idCommunity, null, null);
	}
	
	public PaginatedQueryResult getTrails(Integer idCommunity, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		return getTrails(idCommunity, null, null, pagination, criteria, sort);
	}
	
	public ArrayList<Trails> getTrails(Integer idCommunity, Double lat, Double lng) throws SityAPIException {
		return (ArrayList<Trails>) getTrails(idCommunity, lat, lng, null, null, null).getResults();
	}
	
	public PaginatedQueryResult getTrails(Integer idCommunity, Double lat, Double lng, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		// The id is always written, so a null id becomes the text id_community=null. With id 7,
		// lat 41.5 and lng 2.1 the query is id_community=7&lat=41.5&lng=2.1.
		String parameters = "id_community="+idCommunity;
		if (lat != null && lng != null) {
			parameters+="&lat="+lat+"&lng="+lng;
		}
		return getTrailsWithParameters(parameters, pagination, criteria, sort);
	}
	
	/**
	 * Entry point for subclasses that build their own query string; no pagination, filter or sort
	 * is added, and only the unwrapped list is returned.
	 */
	protected ArrayList<Trails> getTrailsWithParameters(String query) throws SityAPIException {
		return (ArrayList<Trails>) getTrailsWithParameters(query, null, null, null).getResults();
	}
	
	/**
	 * Parameters are joined in a fixed order: base query, then pagination, then filter criteria,
	 * then sort. Null pagination or criteria are skipped, so the query may still be null when
	 * nothing was given.
	 */
	private PaginatedQueryResult getTrailsWithParameters(String query, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		try {
			System.out.println("getting trails data ");
			if (pagination != null) {
				query = UrlUtils.concatParams(query, pagination.getParamsQueryString());
			}
			if (criteria != null) {
				query = UrlUtils.concatParams(query, FilterCriteria.getQueryString(criteria));
			}
			// Sort is appended only when both the object and its field name are non-null, as sort=
			// followed by getParamForQueryString.
			Map<String, Object> data = getDataREST("trails", sort != null && sort.getFieldName() != null ? UrlUtils.concatParams(query, "sort="+sort.getParamForQueryString()) : query, DEFAULT_TIMEOUT);
			PaginatedQueryResult paginated_result = new PaginatedQueryResult(data, "trails", Trails.class);
			System.out.println("trails data obtained ");
			// The returned list is discarded, but because the call sits inside the try, any
			// exception it throws is converted by the handlers below instead of reaching the
			// caller.
			paginated_result.getResults();
			return paginated_result;
		}
		catch (SityAPIException e) {
			// Rethrown unchanged so service errors keep their own message rather than the generic
			// one below.
			throw e;
		}
		catch (Exception e) {
			// Any other failure, such as a cast failure on the reply, is printed and replaced by a
			// SityAPIException that carries only a fixed message, not the cause.
			e.printStackTrace();
			throw new SityAPIException("Error obtaining trails");
		}
	}
	/**
	 * Mirrors the trail queries for the pois path and the pois key of the reply; the same overload
	 * resolution, pair rule for coordinates and parameter order apply.
	 */
	public ArrayList<Pois> getPois() throws SityAPIException {
		return (ArrayList<Pois>) getPois((PaginatedQueryParams)null, null, null).getResults();
	}

	public PaginatedQueryResult getPois(PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		return getPoisWithParameters(null, pagination, criteria, sort);
	}

	public ArrayList<Pois> getPois(Double lat, Double lng) throws SityAPIException {
		return (ArrayList<Pois>) getPois(lat, lng, null, null, null).getResults();
	}

	public PaginatedQueryResult getPois(Double lat, Double lng, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		String parameters = null;
		if (lat != null && lng != null) {
			parameters = "lat="+lat+"&lng="+lng;
		}
		return getPoisWithParameters(parameters, pagination, criteria, sort);
	}

	/**
	 * Resolves to getPois(Integer, Double, Double), so only id_community=N is sent.
	 */
	public ArrayList<Pois> getPois(Integer idCommunity) throws SityAPIException {
		return getPois(idCommunity, null, null);
	}
	
	public PaginatedQueryResult getPois(Integer idCommunity, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		return getPois(idCommunity, null, null, pagination, criteria, sort);
	}
	
	public ArrayList<Pois> getPois(Integer idCommunity, Double lat, Double lng) throws SityAPIException {
		return (ArrayList<Pois>) getPois(idCommunity, lat, lng, null, null, null).getResults();
	}
	
	public PaginatedQueryResult getPois(Integer idCommunity, Double lat, Double lng, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		String parameters = "id_community="+idCommunity;
		if (lat != null && lng != null) {
			parameters+="&lat="+lat+"&lng="+lng;
		}
		return getPoisWithParameters(parameters, pagination, criteria, sort);
	}
	
	protected ArrayList<Pois> getPoisWithParameters(String query) throws SityAPIException {
		return (ArrayList<Pois>) getPoisWithParameters(query, null, null, null).getResults();
	}
	
	private PaginatedQueryResult getPoisWithParameters(String query, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		try {
			System.out.println("getting pois data ");
			if (pagination != null) {
				query = UrlUtils.concatParams(query, pagination.getParamsQueryString());
			}
			if (criteria != null) {
				query = UrlUtils.concatParams(query, FilterCriteria.getQueryString(criteria));
			}
			Map<String, Object> data = getDataREST("pois", sort != null && sort.getFieldName() != null ? UrlUtils.concatParams(query, "sort="+sort.getParamForQueryString()) : query, DEFAULT_TIMEOUT);
			PaginatedQueryResult paginated_result = new PaginatedQueryResult(data, "pois", Pois.class);
			System.out.println("pois data obtained ");
			paginated_result.getResults();
			return paginated_result;
		}
		catch (SityAPIException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SityAPIException("Error obtaining pois");
		}
	}
	
	/**
	 * Sends id_community alongside the trail path, with both flags at 0.
	 */
	@Deprecated
	public Trails getTrailDetails(Integer idCommunity, int idTrail) throws SityAPIException {
		return getTrailDetailsWithParameters("id_community="+idCommunity, idTrail, false, false);
	}
	@Deprecated
	public Trails getTrailDetails(Integer idCommunity, int idTrail, boolean detailed) throws SityAPIException {
		return getTrailDetailsWithParameters("id_community="+idCommunity, idTrail, detailed, false);
	}
	public Trails getTrailDetails(int idTrail) throws SityAPIException {
		return getTrailDetailsWithParameters(null, idTrail, false, false);
	}
	public Trails getTrailDetails(int idTrail, boolean detailed) throws SityAPIException {
		return getTrailDetailsWithParameters(null, idTrail, detailed, false);
	}
	public Trails getTrailDetails(int idTrail, boolean detailed, boolean asImages) throws SityAPIException {
		return getTrailDetailsWithParameters(null, idTrail, detailed, asImages);
	}
	protected Trails getTrailDetailsWithParameters(String parameters, int idTrail, boolean detailed, boolean asImages) throws SityAPIException {
		try {
			// The flags go out as 1 or 0 after any caller parameters. With detailed true, asImages
			// false and no parameters, the path is trails/{idTrail} and the query is
			// full_details=1&export_times=0.
			Map<String, Object> data = getDataREST("trails/"+idTrail, UrlUtils.concatParams(parameters, "full_details="+(detailed ? 1 : 0)+"&export_times="+(asImages ? 1 : 0)), DEFAULT_TIMEOUT);
			// The record is read from the trail key; a value that is not a LinkedHashMap fails
			// this cast and ends up in the generic exception below.
			LinkedHashMap detail_data = (LinkedHashMap) data.get("trail");
			Trails trail = JsonUtils.getObjectMapper().convertValue(detail_data, Trails.class);
			return trail;
		}
		catch (SityAPIException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SityAPIException("Error obtaining trail");
		}
	}

	public Pois getPoiDetails(int idPoi) throws SityAPIException {
		return getPoiDetailsWithParameters(null, idPoi);
	}

	public Communities getCommunityDetails() throws SityAPIException {
		return getCommunityDetails(null);
	}

	/**
	 * Without an id the path is communities itself, otherwise communities/{id}, for example
	 * communities/7; the reply's community key is mapped onto Communities.
	 */
	public Communities getCommunityDetails(Integer id_community) throws SityAPIException {
		try {
			String url = "communities";
			if (id_community != null) {
				url+="/"+id_community;
			}
			Map<String, Object> data = getDataREST(url, null);
			LinkedHashMap detail_data = (LinkedHashMap) data.get("community");
			Communities community = JsonUtils.getObjectMapper().convertValue(detail_data, Communities.class);
			return community;
		}
		catch (SityAPIException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SityAPIException("Error obtaining community");
		}
	}
	
	public Pois getPoiDetails(Integer idCommunity, int idPoi) throws SityAPIException {
		return getPoiDetailsWithParameters("id_community="+idCommunity, idPoi);
	}
	
	/**
	 * Public, unlike the trail variant, so callers can pass any query; parameters may be null, as
	 * getPoiDetails(int) passes.
	 */
	public Pois getPoiDetailsWithParameters(String parameters, int idPoi) throws SityAPIException {
		try {
			Map<String, Object> data = getDataREST("pois/"+idPoi, parameters, DEFAULT_TIMEOUT);
			LinkedHashMap detail_data = (LinkedHashMap) data.get("poi");
			Pois poi = JsonUtils.getObjectMapper().convertValue(detail_data, Pois.class);
			return poi;
		}
		catch (SityAPIException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SityAPIException("Error obtaining poi");
		}
	}
	
	/**
	 * Filters by coordinates only, with no community id; as elsewhere, a pair with a null member
	 * is dropped.
	 */
	public PaginatedQueryResult getCommunities(Double lat, Double lng, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		String parameters = null;
		if (lat != null && lng != null) {
			parameters = "lat="+lat+"&lng="+lng;
		}
		return getCommunitiesWithParameters(parameters, pagination, criteria, sort);
	}
	
	public ArrayList<Communities> getCommunities(String initial_zoom) throws SityAPIException {
		return getCommunities(initial_zoom, false, false, null, null);
	}

	public ArrayList<Communities> getCommunities(String initial_zoom, Double lat, Double lng) throws SityAPIException {
		return getCommunities(initial_zoom, false, false, lat, lng);
	}

	/**
	 * Not paginated: the method reads the communities array directly and converts each element in
	 * the order received.
	 */
	public ArrayList<Communities> getCommunities(String initial_zoom, boolean include_demo, boolean include_dev, Double lat, Double lng) throws SityAPIException {
		try {
			// initial_zoom is inserted as given. For zoom Z with include_demo true and include_dev
			// false, the query is type=Z&include_demo=1&include_dev=0.
			String query = "type="+initial_zoom+"&include_demo="+(include_demo ? 1 : 0)+"&include_dev="+(include_dev ? 1 : 0);
			if (lat != null && lng != null) {
				query+="&lat="+lat+"&lng="+lng;
			}
			System.out.println("getting communities data");
			Map<String, Object> data = getDataREST("communities", query);
			System.out.println("communities data obtained ");
			// If the communities key is missing, list is null and the size call throws; that
			// exception is wrapped as the generic error below.
			ArrayList list = (ArrayList) data.get("communities");
			ObjectMapper mapper = JsonUtils.getObjectMapper();
			ArrayList<Communities> communities = new ArrayList<Communities>(list.size());
			for (Object obj : list) {
				Communities community = mapper.convertValue(obj, Communities.class);
				communities.add(community);
			}
			System.out.println("communities processed ");
			return communities;
		}
		catch (SityAPIException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SityAPIException("Error obtaining communities");
		}
	}
	
	public ArrayList<Communities> getCommunities() throws SityAPIException {
		// The cast picks the paginated overload, because a bare null would also fit the (Integer,
		// Double, Double) and (String, Double, Double) overloads.
		return (ArrayList<Communities>) getCommunities((PaginatedQueryParams)null, null, null).getResults();
	}

	public ArrayList<Communities> getCommunities(Integer idCommunity) throws SityAPIException {
		// Resolves to (Integer, Double, Double) rather than the zoom-based String overload,
		// because the argument is typed Integer.
		return getCommunities(idCommunity, null, null);
	}
	
	public PaginatedQueryResult getCommunities(PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		return getCommunitiesWithParameters(null, pagination, criteria, sort);
	}

	public ArrayList<Communities> getCommunities(Double lat, Double lng) throws SityAPIException {
		return (ArrayList<Communities>) getCommunities(lat, lng, null, null, null).getResults();
	}
	
	public PaginatedQueryResult getCommunities(Integer idCommunity, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		return getCommunities(idCommunity, null, null, pagination, criteria, sort);
	}
	
	public ArrayList<Communities> getCommunities(Integer idCommunity, Double lat, Double lng) throws SityAPIException {
		return (ArrayList<Communities>) getCommunities(idCommunity, lat, lng, null, null, null).getResults();
	}
	
	public PaginatedQueryResult getCommunities(Integer idCommunity, Double lat, Double lng, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		String parameters = "id_community="+idCommunity;
		if (lat != null && lng != null) {
			parameters+="&lat="+lat+"&lng="+lng;
		}
		return getCommunitiesWithParameters(parameters, pagination, criteria, sort);
	}
	
	protected ArrayList<Communities> getCommunitiesWithParameters(String query) throws SityAPIException {
		return (ArrayList<Communities>) getCommunitiesWithParameters(query, null, null, null).getResults();
	}
	
	private PaginatedQueryResult getCommunitiesWithParameters(String query, PaginatedQueryParams pagination, ArrayList<FilterCriteria> criteria, SortParams sort) throws SityAPIException {
		try {
			System.out.println("getting communities data ");
			if (pagination != null) {
				query = UrlUtils.concatParams(query, pagination.getParamsQueryString());
			}
			if (criteria != null) {
				query = UrlUtils.concatParams(query, FilterCriteria.getQueryString(criteria));
			}
			Map<String, Object> data = getDataREST("communities", sort != null && sort.getFieldName() != null ? UrlUtils.concatParams(query, "sort="+sort.getParamForQueryString()) : query, DEFAULT_TIMEOUT);
			PaginatedQueryResult paginated_result = new PaginatedQueryResult(data, "communities", Communities.class);
			System.out.println("communities data obtained ");
			paginated_result.getResults();
			return paginated_result;
		}
		catch (SityAPIException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SityAPIException("Error obtaining communities");
		}
	}
	
	/**
	 * Each concrete client must return its service name; GLBelveriaElApiClient returns sitytourel.
	 */
	@Override
	protected abstract String getService();
}
