/*
 * Stand-in for the gesture library it.sephiroth.gestures, which can't be had here (see README):
 * recognizes N taps made with M fingers. A tap is a touch that ends before a long press of
 * its first finger, without moving beyond the touch slop, with exactly M fingers down at its
 * peak; the taps of one gesture follow each other within the double-tap timeout.
 */
package it.sephiroth.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class UITapGestureRecognizer extends UIGestureRecognizer {

    private int tapsRequired = 1;
    private int touchesRequired = 1;
    private int taps;
    private int maxPointers;
    private long downTime;
    private long lastTapTime;
    private float downX;
    private float downY;
    private boolean moved;

    public UITapGestureRecognizer(Context context) {
        super(context);
    }

    public void setNumberOfTapsRequired(int taps) {
        tapsRequired = taps;
    }

    public void setNumberOfTouchesRequired(int touches) {
        touchesRequired = touches;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getEventTime() - lastTapTime > ViewConfiguration.getDoubleTapTimeout()) taps = 0;
                downTime = event.getEventTime();
                downX = event.getX();
                downY = event.getY();
                maxPointers = 1;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(context).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) moved = true;
                break;
            case MotionEvent.ACTION_UP:
                boolean tap = !moved && maxPointers == touchesRequired
                        && event.getEventTime() - downTime <= ViewConfiguration.getLongPressTimeout();
                if (!tap) {
                    taps = 0;
                    return false;
                }
                taps++;
                lastTapTime = event.getEventTime();
                if (taps == tapsRequired) {
                    taps = 0;
                    fireActionEvent();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                taps = 0;
                break;
            default:
                break;
        }
        return false;
    }
}
