/*
 * Stand-in for the gesture library it.sephiroth.gestures, which can't be had here (see README):
 * a recognizer reads the touch events handed to its delegate and tells its listener when its
 * gesture is complete.
 */
package it.sephiroth.gestures;

import android.content.Context;
import android.view.MotionEvent;

public abstract class UIGestureRecognizer {

    protected final Context context;
    private OnActionListener listener;

    protected UIGestureRecognizer(Context context) {
        this.context = context;
    }

    public void setActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    protected void fireActionEvent() {
        if (listener != null) listener.onGestureRecognized(this);
    }

    /** Reads one touch event; true when it was part of this gesture. */
    protected abstract boolean onTouchEvent(MotionEvent event);

    public interface OnActionListener {
        void onGestureRecognized(UIGestureRecognizer recognizer);
    }
}
