/*
 * Stand-in for Google Fit's data types (play-services-fitness, see Fitness): a named kind of
 * fitness data.
 */
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_WORKOUT_EXERCISE = new DataType("workout_exercise");
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("distance_delta");

    private final String mName;

    private DataType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
