/*
 * Adds trail lookups keyed by an idign code to the shared client and names its service sitytourel.
 */
package com.fenvelin.belveria.apiclient;

import com.fenvelin.libs.sityapi.SityAPIException;
import com.fenvelin.belveria.entities.Trails;

import java.util.ArrayList;

public class GLBelveriaElApiClient extends GLBelveriaAbstractApiClient {
	public GLBelveriaElApiClient(String base_url) {
		super(base_url);
	}

	public ArrayList<Trails> getTrails(String code_ign) throws SityAPIException {
		return getTrails(code_ign, null, null);
	}

	public ArrayList<Trails> getTrails(String code_ign, Double lat, Double lng) throws SityAPIException {
		// The code is inserted as given, so null becomes idign=null; coordinates are appended only
		// as a pair, giving for example idign=X&lat=41.5&lng=2.1.
		String parameters = "idign="+code_ign;
		if (lat != null && lng != null) {
			parameters+="&lat="+lat+"&lng="+lng;
		}
		return getTrailsWithParameters(parameters);
	}

	@Override
	protected String getService() {
		return "sitytourel";
	}
}
