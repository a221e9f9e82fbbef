/*
 * Declares a refresh callback that takes a force-reload flag and a progress-display flag.
 */
package com.belveria.ui.screens.fragments;

public interface ContextFragment {
    void refreshContent(boolean forceReload, boolean showProgress);
}
