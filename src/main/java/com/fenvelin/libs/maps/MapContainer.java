package com.fenvelin.libs.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A map view (not a fragment); its host forwards its lifecycle to it.
 */
public abstract class MapContainer extends FrameLayout {

	public MapContainer(Context context) {
		super(context);
	}

	public abstract MapController getController();
	public abstract void onCreate(Bundle savedInstanceState);
	public abstract void onStart();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onStop();
	public abstract void onDestroy();
}
