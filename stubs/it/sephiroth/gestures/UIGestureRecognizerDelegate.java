/*
 * Stand-in for the gesture library it.sephiroth.gestures, which can't be had here (see README):
 * hands each touch event to every recognizer added.
 */
package it.sephiroth.gestures;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UIGestureRecognizerDelegate {

    private final List<UIGestureRecognizer> recognizers = new ArrayList<>();

    /** The callback may be null; the stand-in asks it nothing. */
    public UIGestureRecognizerDelegate(Callback callback) {
    }

    public void addGestureRecognizer(UIGestureRecognizer recognizer) {
        recognizers.add(recognizer);
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        boolean handled = false;
        for (UIGestureRecognizer recognizer : recognizers) {
            handled |= recognizer.onTouchEvent(event);
        }
        return handled;
    }

    public interface Callback {
    }
}
