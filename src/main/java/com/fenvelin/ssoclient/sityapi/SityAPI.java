/*
 * Fetches JSON from the API through HttpUtils with a cache age and maps it onto a JSONResponse.
 * getJSONResponse turns an HTTP 403 into an authentication SityAPIException and wraps any other
 * non-IO failure, such as a parse error, in one too. getData then accepts only a SUCCESS status
 * and returns the data map.
 */
package com.fenvelin.ssoclient.sityapi;

import com.fenvelin.libs.util.HttpResponse;
import com.fenvelin.libs.util.HttpUtils;
import com.fenvelin.libs.util.JsonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class SityAPI {

	public static Map<String, Object> getData(String url, int maxAge) throws IOException, SityAPIException {
		try {
			JSONResponse response = getJSONResponse(url, maxAge);
	        String status = response.getStatus();
	        if (!status.equals("SUCCESS")) {
		            throw new SityAPIException("API Error - status = " + status);
		    }
	        return response.getData();
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static JSONResponse getJSONResponse(String url, int maxAge) throws IOException, SityAPIException {
		HttpResponse response = null;
		try {
			response = HttpUtils.get(url, maxAge);
			// check for authentication
			if (response.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new SityAPIException("authentication failed");
			}
			String result = response.asString();

			return JsonUtils.getObjectMapper().readValue(result, JSONResponse.class);
		} catch (IOException e) {
			throw e;
		} catch (SityAPIException e1) {
			throw e1;
		} catch (Exception e2) {
			throw new SityAPIException("could not get JSON response", e2);
		} finally {
			// Runs after the body was read into a string, so closing here does not cut the parse
			// short; nothing is closed when the request itself threw.
			if (response != null) response.safeClose();
		}
	}
}
