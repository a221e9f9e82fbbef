/*
 * Stand-in for Google Fit's sessions client (play-services-fitness, see Fitness): sessions are
 * kept in this process. A started session ends when it is stopped, and is read back by requests
 * whose interval holds its start.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps sessions in static lists shared by every client in this process, unlike Google Fit, which
 * stores them in the user's fitness history; a read here finds only stopped sessions whose start
 * falls in the request's interval.
 */
public class SessionsClient {

    private static final List<Session> sActive = new ArrayList<>();
    private static final List<Session> sEnded = new ArrayList<>();

    SessionsClient() {
    }

    public Task<Void> startSession(Session session) {
        synchronized (sActive) {
            sActive.add(session);
        }
        return Tasks.forResult(null);
    }

    public Task<List<Session>> stopSession(String identifier) {
        List<Session> stopped = new ArrayList<>();
        synchronized (sActive) {
            Iterator<Session> iterator = sActive.iterator();
            while (iterator.hasNext()) {
                Session session = iterator.next();
                if (identifier == null || identifier.equals(session.getIdentifier())) {
                    iterator.remove();
                    stopped.add(session);
                }
            }
            sEnded.addAll(stopped);
        }
        return Tasks.forResult(stopped);
    }

    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        List<Session> found = new ArrayList<>();
        synchronized (sActive) {
            for (Session session : sEnded) {
                if (request.contains(session.getStartTimeMillis())) {
                    found.add(session);
                }
            }
        }
        return Tasks.forResult(new SessionReadResponse(found));
    }
}
