/*
 * Stand-in for a Google Mobile Vision tracker (see Detector): follows one detected item.
 */
package com.google.android.gms.vision;

public class Tracker<T> {

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }
}
