package com.fenvelin.universal.fitness;

/**
 * A workout: its name, its activity (in the provider's own terms) and a description.
 */
public class GLVWorkout {

    private final String mName;
    private final String mActivity;
    private final String mDescription;

    public GLVWorkout(String name, String activity, String description) {
        mName = name;
        mActivity = activity;
        mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public String getActivity() {
        return mActivity;
    }

    public String getDescription() {
        return mDescription;
    }
}
