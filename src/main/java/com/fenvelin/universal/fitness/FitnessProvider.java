package com.fenvelin.universal.fitness;

import java.util.List;

/**
 * A platform's fitness service (workout sessions), as the app sees it.
 */
public interface FitnessProvider {

    /**
     * Called once the user has answered the permission request: carries on with what the request
     * interrupted. True when something was carried on.
     */
    boolean handlePermissionsAskedResult() throws PermissionDeniedException;

    /** What a fitness provider reports. */
    interface FitnessProviderListener {
        void sessionStarted();

        void sessionStopped();

        void workoutsListRetrieved(List<GLVWorkout> workouts);
    }
}
