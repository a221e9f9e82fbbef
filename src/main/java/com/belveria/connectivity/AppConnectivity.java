package com.belveria.connectivity;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.connectivity.FenvelinConnectivityManager;

/**
 * The app's view of the network: online at all, and good enough to download (on Wi-Fi when the
 * user asks for Wi-Fi only, unless told to ignore it).
 */
public class AppConnectivity {

	private static AppConnectivity sInstance;

	public static synchronized AppConnectivity instance() {
		if (sInstance == null) sInstance = new AppConnectivity();
		return sInstance;
	}

	public boolean isInternetEnabled() {
		return FenvelinConnectivityManager.getInstance().isConnectionEnabled();
	}

	public boolean hasSufficientConnection() {
		if (!isInternetEnabled()) return false;
		boolean wifiRequired = App.getPreferences().getBoolean("app.map.download.wifiRequired", true)
				&& !App.getPreferences().getBoolean("app.map.download.ignoreWifiRequired", false);
		return !wifiRequired || FenvelinConnectivityManager.getInstance().isWifiConnection();
	}
}
