/*
 * Stand-in for the answer to a Google Fit session query (play-services-fitness, see Fitness).
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Session;

import java.util.List;

public class SessionReadResponse {

    private final List<Session> mSessions;

    public SessionReadResponse(List<Session> sessions) {
        mSessions = sessions;
    }

    public List<Session> getSessions() {
        return mSessions;
    }
}
