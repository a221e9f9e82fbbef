/*
 * Wraps a FloatingActionButton in a Controller so that showing or hiding it, with or without the
 * button's own animation, also switches an optional border view in the same FrameLayout. The
 * controller holds only the button reference. show and hide change the button first and the
 * sibling second.
 */
package com.belveria.ui.utils;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingActionButtonWrapper
{
    /**
     * Each call makes a new Controller, and several controllers for one button behave alike.
     */
    public static Controller wrap(FloatingActionButton fab)
    {
        return new Controller(fab);
    }

    public static class Controller
    {
        private FloatingActionButton mFab;

        private Controller(FloatingActionButton fab)
        {
            mFab = fab;
        }

        public void show(boolean animate)
        {
            if(animate)
            {
                mFab.show();
            }
            else
            {
                mFab.setVisibility(View.VISIBLE);
            }
            // The border changes at once, so during an animated hide() the border is already gone
            // while the button is still fading.
            setBorderVisibilityIfAvailable(View.VISIBLE);
        }

        public void hide(boolean animate)
        {
            if(animate)
            {
                mFab.hide();
            }
            else
            {
                mFab.setVisibility(View.GONE);
            }
            setBorderVisibilityIfAvailable(View.GONE);
        }

        public void setBorderVisibilityIfAvailable(int visibility)
        {
            ViewGroup parent = (ViewGroup)mFab.getParent();
            if(parent instanceof FrameLayout)
            {
                // The border view, if any, is the second child of the FAB's FrameLayout
                View animationBorder = ((FrameLayout)parent).getChildAt(1);
                if(animationBorder != null)
                {
                    animationBorder.setVisibility(visibility);
                }
            }
        }
    }

}
