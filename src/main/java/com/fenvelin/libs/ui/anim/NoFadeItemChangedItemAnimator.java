package com.fenvelin.libs.ui.anim;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The default item animator without the cross-fade of a changed row (a row rebound in place, e.g.
 * a progress update, does not blink).
 */
public class NoFadeItemChangedItemAnimator extends DefaultItemAnimator {

    public NoFadeItemChangedItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
