package com.fenvelin.libs.maps.impl.google.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fenvelin.libs.util.GLog;

import it.sephiroth.gestures.UIGestureRecognizer;
import it.sephiroth.gestures.UIGestureRecognizerDelegate;
import it.sephiroth.gestures.UITapGestureRecognizer;

/**
 * Gestion des évènements tactiles afin de savoir si l'utilisateur est en train de faire une action sur la carte ou pas
 * et de savoir si le layout de la carte est prêt.
 */
public class TouchableWrapperView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, UIGestureRecognizer.OnActionListener, View.OnTouchListener {
	/*
	 * Constantes
	 */
	private static final long SCROLL_TIME = 200L;	//Temps entre l'action tape action et executions des méthodes de rechargement des layers (en ms)
	/*
	 * Membres privés
	 * */
	private TouchWrapperListener mTouchWrapperListener;
	private boolean mMapIsTouched = false;
	private boolean mMapLayoutIsReady = false;
	private long lastTouched = 0;
	private boolean mStartEventRun;
	private UIGestureRecognizerDelegate mDelegate;
	private int mNumberOfTouches = 0;
	private UITapGestureRecognizer mZoomGestureRecognizer;
	private UITapGestureRecognizer mDezoomGestureRecognizer;
	private boolean mPassTouchEventToParent = true;
	private Rect mHitRect = new Rect();
	
	public TouchableWrapperView(final Context context) {
		super(context);
		
		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnGlobalLayoutListener(this);
		
		setupRecognizers(context);
	}

	public TouchableWrapperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(this);

		setupRecognizers(context);
	}

	public TouchableWrapperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		setupRecognizers(context);
	}

	private void setupRecognizers(Context context) {
		mDelegate = new UIGestureRecognizerDelegate(null);
		
		mZoomGestureRecognizer = new UITapGestureRecognizer(context);
		// Zoom is a double tap with one finger.
		mZoomGestureRecognizer.setNumberOfTapsRequired(2);
		mZoomGestureRecognizer.setNumberOfTouchesRequired(1);
		mZoomGestureRecognizer.setActionListener(this);
		
		mDezoomGestureRecognizer = new UITapGestureRecognizer(context);
		// Dezoom is a single tap with two fingers.
		mDezoomGestureRecognizer.setNumberOfTapsRequired(1);
		mDezoomGestureRecognizer.setNumberOfTouchesRequired(2);
		mDezoomGestureRecognizer.setActionListener(this);
		
		mDelegate.addGestureRecognizer(mZoomGestureRecognizer);
		mDelegate.addGestureRecognizer(mDezoomGestureRecognizer);
		
		setOnTouchListener(this);
	}

	public void setListener(TouchWrapperListener listener){
		mTouchWrapperListener = listener;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// The recognizers see every event before the listener and before the event is forwarded.
		mDelegate.onTouchEvent(this, ev);
		
		long currentTime = SystemClock.uptimeMillis();
		if (mTouchWrapperListener != null) {
			mTouchWrapperListener.onMapTouched(ev);
		}
		
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mMapIsTouched = false;
				mStartEventRun = false;
				if (mTouchWrapperListener != null) {
					mTouchWrapperListener.onEndUserInteraction();
				}
				// A release within 200 ms of the down counts as a tap, so no map update follows
				// it.
				if(currentTime - lastTouched > SCROLL_TIME) {
					if (mTouchWrapperListener != null) {
						mTouchWrapperListener.onUpdateMapAfterUserInteraction();	
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				lastTouched = SystemClock.uptimeMillis();
				mMapIsTouched = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves in the first 200 ms are ignored. The first later move fires
				// onStartUserInteraction, once per gesture until ACTION_UP or ACTION_CANCEL.
				if(currentTime - lastTouched > SCROLL_TIME) {
					if(!mStartEventRun) {
						mStartEventRun = true;
						if (mTouchWrapperListener != null) {
							mTouchWrapperListener.onStartUserInteraction();
						}
					}
					if (mTouchWrapperListener != null) {
						mTouchWrapperListener.onUpdateMapAfterUserInteraction();		
					}
				}
				break;
			default:
				GLog.v(this, "Event not catched: " + ev.getAction());
		}
		
		sendTouchEventToParent(ev);
		// Returning true keeps the whole gesture coming to this view, so forwarding is done by
		// hand.
		return true;
	}
	
	private void sendTouchEventToParent(MotionEvent ev) {
		// The parent must be a ViewGroup, and its first child receives the forwarded events.
		ViewGroup parent = (ViewGroup) getParent();
		View v = parent.getChildAt(0);
		
		/*
		 * Transfert de l'évènement à la première vue du parent tant qu'elle l'accepte,
		 * réinitialisé à chaque ACTION_UP ou ACTION_CANCEL.
		 */
		if(mPassTouchEventToParent && v != null) {
			// Once the child returns false, the rest of the gesture is not sent to it.
			mPassTouchEventToParent = v.dispatchTouchEvent(ev);
		}

		if(ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Reset after the dispatch, so the ACTION_UP or ACTION_CANCEL itself is still sent
			// only if the child kept accepting.
			mPassTouchEventToParent = true;
		}
	}
	
	public boolean isMapTouched() {
		return mMapIsTouched;
	}

	@Override
	public void onGlobalLayout() {
		// Runs on every layout pass, so onMapReady can be called many times.
		mMapLayoutIsReady = true;
		if(mTouchWrapperListener != null) {
			mTouchWrapperListener.onMapReady();
		}
	}
	
	public boolean isMapLayoutReady() {
		return mMapLayoutIsReady;
	}
	
	
	@Override
	public void onGestureRecognized(UIGestureRecognizer gesture) {
		if(gesture == mZoomGestureRecognizer){
			if(mTouchWrapperListener != null) {
				mTouchWrapperListener.onMapZoomed();
			}			
		} else if(gesture == mDezoomGestureRecognizer) {
			if(mTouchWrapperListener != null) {
				mTouchWrapperListener.onMapDezoomed();
			}			
		}
		
	}
}
