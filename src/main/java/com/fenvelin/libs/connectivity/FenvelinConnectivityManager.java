/*
 * Reports, through a lazily created singleton, whether the active network is connected and whether
 * it is Wi-Fi.
 */
package com.fenvelin.libs.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvelin.libs.app.App;

/**
 * The device's network state.
 */
public class FenvelinConnectivityManager {

	private static FenvelinConnectivityManager sInstance;

	public static synchronized FenvelinConnectivityManager getInstance() {
		if (sInstance == null) sInstance = new FenvelinConnectivityManager();
		return sInstance;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) App.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the system service is unavailable or no network is active, which both checks
		// read as not connected.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** True when a network connection is up. */
	public boolean isConnectionEnabled() {
		NetworkInfo network = getActiveNetwork();
		return network != null && network.isConnected();
	}

	/** True when the connection up is Wi-Fi. */
	public boolean isWifiConnection() {
		NetworkInfo network = getActiveNetwork();
		// A Wi-Fi network that is present but not yet connected gives false.
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
