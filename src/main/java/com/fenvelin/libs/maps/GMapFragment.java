package com.fenvelin.libs.maps;

import android.view.View;

/**
 * A map fragment (a support Fragment, so getView is the fragment's).
 */
public interface GMapFragment extends FenvelinMapFragmentInterface {
	View getView();
}
