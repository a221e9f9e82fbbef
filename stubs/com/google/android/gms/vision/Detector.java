/*
 * Stand-in for the detectors of Google Mobile Vision (play-services-vision), which can't be had
 * here (not served for the support library 28). Only the members the app calls. There is no
 * camera here, so a detector never gets a frame and never detects anything.
 */
package com.google.android.gms.vision;

public abstract class Detector<T> {

    private Processor<T> mProcessor;

    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        mProcessor = processor;
    }

    public void release() {
        mProcessor = null;
    }

    /** Takes what a detector detects. */
    public interface Processor<T> {
    }

    /** What a detector found in one frame. */
    public static class Detections<T> {
    }
}
