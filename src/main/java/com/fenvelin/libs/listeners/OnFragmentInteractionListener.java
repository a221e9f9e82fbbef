package com.fenvelin.libs.listeners;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * What a fragment's host activity hears from it: its attaching and detaching, and the events it
 * sends as "event://..." URIs with their data.
 */
public interface OnFragmentInteractionListener {
    void onFragmentAttached(Fragment fragment);

    void onFragmentDetached(Fragment fragment);

    void onFragmentInteraction(Fragment fragment, Uri event, Object data);
}
