/*
 * Wraps the map view in a FrameLayout that watches every touch before passing it on to the child
 * views. dispatchTouchEvent feeds each event both to a gesture delegate and to a timing check; the
 * delegate reports a one-finger double tap as a zoom and a two-finger single tap as a dezoom. The
 * timing check separates quick taps from drags held longer than SCROLL_TIME. mMapIsTouched,
 * mStartEventRun and lastTouched carry state between the down, move and up events of one gesture.
 * All results go to one optional TouchWrapperListener, and each callback is skipped while no
 * listener is set.
 */
package com.fenvelin.libs.maps.impl.google.ui;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import it.sephiroth.gestures.UIGestureRecognizer;
import it.sephiroth.gestures.UIGestureRecognizerDelegate;
import it.sephiroth.gestures.UITapGestureRecognizer;

public class TouchableWrapper extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, UIGestureRecognizer.OnActionListener {


    private boolean mMapIsTouched = false;
    private boolean mMapLayoutIsReady = false;
    private boolean mStartEventRun;
    private long lastTouched = 0L;
    /**
     * Milliseconds after the first finger down before moves and lifts count as a drag. For
     * example, down at 1000 and up at 1150 gives 150, which is not above 200, so no map update is
     * sent.
     */
    private static final long SCROLL_TIME = 200L;
    private int mNumberOfTouches = 0;

    private TouchWrapperListener mTouchWrapperListener;

    private UIGestureRecognizerDelegate mDelegate;
    private UITapGestureRecognizer mZoomGestureRecognizer;
    private UITapGestureRecognizer mDezoomGestureRecognizer;

    public TouchableWrapper(Context context) {
        super(context);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setupRecognizers(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setupRecognizers(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setupRecognizers(context);
    }

    private void setupRecognizers(Context context){
        // The delegate is built with a null argument and gets both recognizers;
        // onGestureRecognized tells them apart by reference.
        mDelegate = new UIGestureRecognizerDelegate(null);

        mZoomGestureRecognizer = new UITapGestureRecognizer(context);
        mZoomGestureRecognizer.setNumberOfTapsRequired(2);
        mZoomGestureRecognizer.setNumberOfTouchesRequired(1);
        mZoomGestureRecognizer.setActionListener(this);

        mDezoomGestureRecognizer = new UITapGestureRecognizer(context);
        mDezoomGestureRecognizer.setNumberOfTapsRequired(1);
        mDezoomGestureRecognizer.setNumberOfTouchesRequired(2);
        mDezoomGestureRecognizer.setActionListener(this);

        mDelegate.addGestureRecognizer(mZoomGestureRecognizer);
        mDelegate.addGestureRecognizer(mDezoomGestureRecognizer);
    }

    public void setListener(TouchWrapperListener listener) {
        this.mTouchWrapperListener = listener;
    }
    @Override
    public boolean dispatchTouchEvent(
            @NonNull MotionEvent pMotionEvent) {

        // Manage gestures detection
        mDelegate.onTouchEvent(this, pMotionEvent);

        // Manage touch detection
        long currentTime = SystemClock.uptimeMillis();
        if(mTouchWrapperListener != null) {
            mTouchWrapperListener.onMapTouched(pMotionEvent);
        }
        // getAction() keeps the pointer index bits, so secondary-finger down and up events match
        // none of these cases. Only the first finger down and the last finger up (or a cancel)
        // change state.
        switch (pMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                mMapIsTouched = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mMapIsTouched = false;
                // Clearing the flag lets the next drag fire onStartUserInteraction again.
                mStartEventRun = false;
                if(mTouchWrapperListener != null) {
                    mTouchWrapperListener.onEndUserInteraction();
                }
                if (currentTime - lastTouched > SCROLL_TIME) {
                    if(mTouchWrapperListener != null) {
                        mTouchWrapperListener.onUpdateMapAfterUserInteraction();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentTime - lastTouched > SCROLL_TIME) {
                    // The flag makes onStartUserInteraction fire only once per drag, while
                    // onUpdateMapAfterUserInteraction fires on every move after the threshold.
                    if (!mStartEventRun) {
                        mStartEventRun = true;
                        if(mTouchWrapperListener != null) {
                            mTouchWrapperListener.onStartUserInteraction();
                        }
                    }
                    if(mTouchWrapperListener != null) {
                        mTouchWrapperListener.onUpdateMapAfterUserInteraction();
                    }
                }
                break;
        }
        // The event always goes on to the wrapped views, so the map keeps its own gesture handling
        // whatever the listener does.
        return super.dispatchTouchEvent(pMotionEvent);
    }

    public boolean isMapTouched() {
        return mMapIsTouched;
    }

    @Override
    public void onGlobalLayout() {
        mMapLayoutIsReady = true;
        if(mTouchWrapperListener != null) {
            mTouchWrapperListener.onMapReady();
        }
    }

    public boolean isMapLayoutReady() {
        return mMapLayoutIsReady;
    }

    @Override
    public void onGestureRecognized(
            @NonNull
                    UIGestureRecognizer pGestureRecognizer) {
        if (pGestureRecognizer == mZoomGestureRecognizer) {
            if(mTouchWrapperListener != null) {
                mTouchWrapperListener.onMapZoomed();
            }
        } else {
            if (pGestureRecognizer == mDezoomGestureRecognizer) {
                if(mTouchWrapperListener != null) {
                    mTouchWrapperListener.onMapDezoomed();
                }
            }
        }
    }

}
