/*
 * Builds a GLBelveriaApiClient and sets its API level from the app.debug.platform preference,
 * which defaults to prod.
 */
package com.fenvelin.belveria.apiclient;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.sityapi.AbstractSityAPIClient;

public class GLBelveriaApiClientFactory {
	public static GLBelveriaAbstractApiClient getApiClient(String base_url) {
		GLBelveriaApiClient client = new GLBelveriaApiClient(base_url);
		String debug_platform = App.getPreferences().getString("app.debug.platform", "prod");
		// Matches are exact and case-sensitive; any other value, including prod, selects
		// API_LEVEL_PROD rather than the CDN level set in the constructor.
		if (debug_platform.equals("dev")) {
			client.setApi_level(AbstractSityAPIClient.API_LEVEL_DEV);
		}
		else if (debug_platform.equals("accept")) {
			client.setApi_level(AbstractSityAPIClient.API_LEVEL_ACCEPT);
		}
		else {
			client.setApi_level(AbstractSityAPIClient.API_LEVEL_PROD);
		}
		return client;
	}
}
