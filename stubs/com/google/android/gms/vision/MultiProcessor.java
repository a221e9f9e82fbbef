/*
 * Stand-in for the Google Mobile Vision processor that gives each detected item its own tracker
 * (see Detector).
 */
package com.google.android.gms.vision;

public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> mFactory;

    private MultiProcessor(Factory<T> factory) {
        mFactory = factory;
    }

    /** Makes the tracker for a newly detected item. */
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> mFactory;

        public Builder(Factory<T> factory) {
            mFactory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(mFactory);
        }
    }
}
