package com.belveria.ui.screens;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belveria.ui.screens.fragments.ContextFragment;
import com.fenvelin.libs.listeners.OnFragmentInteractionListener;

import java.util.ArrayList;

/**
 * A screen hosting data fragments: it follows them as they attach and detach, and one that asks for
 * it ("event://forceRefresh", its pull-to-refresh) reloads its content.
 */
public abstract class ContextFragmentHostActivity extends AppCompatActivity implements OnFragmentInteractionListener, ContextFragmentHost {

    private final ArrayList<ContextFragment> mDataFragments = new ArrayList<>();

    @Override
    public void addDataFragment(ContextFragment fragment) {
        mDataFragments.add(fragment);
    }

    @Override
    public void removeDataFragment(ContextFragment fragment) {
        mDataFragments.remove(fragment);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof ContextFragment) addDataFragment((ContextFragment) fragment);
    }

    @Override
    public void onFragmentDetached(Fragment fragment) {
        if (fragment instanceof ContextFragment) removeDataFragment((ContextFragment) fragment);
    }

    @Override
    public void onFragmentInteraction(Fragment fragment, Uri event, Object data) {
        if ("event://forceRefresh".equals(event.toString()) && mDataFragments.contains(fragment)) {
            ((ContextFragment) fragment).refreshContent(true, false);
        }
    }
}
