/*
 * Records workouts as Google Fit sessions and lists past sessions, through one shared instance
 * obtained from instance(). Each public operation first stores itself in lastAction, then checks
 * that the account holds the scopes in fitnessOptions, and throws PermissionDeniedException if it
 * does not. After the caller has run askPermissions, handlePermissionsAskedResult can replay a
 * pending start or stop. start subscribes to recording and then opens a session, stop closes that
 * session, and getWorkouts reads sessions, each reporting back later to the registered listeners.
 * workoutState and currentSession are shared between start, stop and their asynchronous callbacks.
 */
package com.fenvelin.fitness;

import android.app.Activity;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.memory.WeakList;
import com.fenvelin.libs.util.GLog;
import com.fenvelin.libs.util.StringUtils;
import com.fenvelin.universal.fitness.FitnessProvider;
import com.fenvelin.universal.fitness.GLVWorkout;
import com.fenvelin.universal.fitness.PermissionDeniedException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.belveria.data.Category;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleFitProvider implements FitnessProvider {

    /**
     * Created lazily by instance(); the constructor is private, so instance() is the only way to
     * obtain a provider.
     */
    private static GoogleFitProvider sInstance;
    /**
     * Built in start's subscription callback and read by stop for its identifier; start sets it
     * back to null before each new recording.
     */
    private Session currentSession;
    /**
     * Kept so that handlePermissionsAskedResult can call start again with the same workout once
     * permissions are granted.
     */
    private GLVWorkout currentWorkout;
    /**
     * Listeners told of session start, session stop and retrieved workout lists; every
     * notification loop walks mListeners.toArrayList().
     */
    protected WeakList<FitnessProviderListener> mListeners = new WeakList<>();

    // To know what we were trying to do before asking API permission
    private enum ACTION {
        START_WORKOUT,
        STOP_WORKOUT,
        /**
         * Recorded by getWorkouts, but handlePermissionsAskedResult does not replay it and returns
         * false.
         */
        LIST_WORKOUTS,
        NONE
    }
    /**
     * Set at the top of start, stop and getWorkouts, before their permission checks, so a refused
     * call still leaves its action here to be replayed.
     */
    private ACTION lastAction;

    // To know workout state
    private enum WorkoutState {
        STARTED,
        STOPPED
    }

    /**
     * Get instance
     * */
    public static GoogleFitProvider instance(){
        // The first call creates the provider; every later call returns that same object.
        if(sInstance == null){
            sInstance = new GoogleFitProvider();
        }
        return sInstance;
    }


    private GoogleFitProvider(){
        // With NONE, handlePermissionsAskedResult returns false until an operation has been
        // attempted.
        this.lastAction = ACTION.NONE;
    }


    /**
     * Listener methods
     * */
    public synchronized void removeListener(FitnessProviderListener aListener){
        mListeners.remove(aListener);
    }
    public synchronized void addListener(FitnessProviderListener aListener){
        mListeners.add(aListener);
    }


    /**
     * The one scope set used everywhere: read and write access for workout exercise and distance
     * delta. The permission check, the permission request and every Fit client all get these same
     * options, so a scope added here is both requested and required.
     */
    private FitnessOptions fitnessOptions =
            FitnessOptions.builder()
                    .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .build();

    /**
     * Flipped synchronously before any Fit call is made, so a repeated start() is ignored until
     * stop() runs or the start fails, and a repeated stop() is ignored until start() runs.
     */
    private WorkoutState workoutState = WorkoutState.STOPPED;

    public boolean hasPermissionsAndIsLoggedIn(){
        // True only when the extension account for these options holds all of them and a Google
        // account has signed in on this device; both conditions must hold.
        return GoogleSignIn.hasPermissions(
                GoogleSignIn.getAccountForExtension(App.getApplication(), fitnessOptions),
                fitnessOptions)
                && GoogleSignIn.getLastSignedInAccount(App.getApplication()) != null;
    }

    /**
     * Ask the user to login and/or give permissions
     * @param anActivity The activity that will trigger permission request
     * */
    public void askPermissions(Activity anActivity){
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(App.getApplication(),
                fitnessOptions);

        // Nothing is requested when the scopes are already granted. Otherwise Google Sign-In runs
        // its consent flow and returns the outcome to anActivity under request code 9000, after
        // which handlePermissionsAskedResult can replay the blocked operation.
        if (!GoogleSignIn.hasPermissions(account,
                fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                    anActivity,
                    9000,
                    account,
                    fitnessOptions);
        }
    }

    /**
     * Start recording a workout and its metadata
     * @param aWorkout The workout we will start recording
     */
    public void start(final GLVWorkout aWorkout) throws PermissionDeniedException {
        // Both fields are set before the permission check, so that if it throws, a later replay
        // starts this same workout.
        lastAction = ACTION.START_WORKOUT;
        currentWorkout = aWorkout;
        if(!hasPermissionsAndIsLoggedIn()){
            throw new PermissionDeniedException("Couldn't start workout. Call askPermission before proceeding to any operation.");
        }
        if(workoutState == WorkoutState.STOPPED){
            workoutState = WorkoutState.STARTED;
            // Cleared so that a stop() arriving before the new session is built sees null and does
            // not stop the previous session's identifier.
            currentSession = null;
            // Recording is subscribed first, and the session is started only once the subscription
            // succeeds, unless stop() came first. A failure at either step puts the state back to
            // STOPPED and tells listeners sessionStopped.
            Fitness.getRecordingClient(App.getApplication(),
                    GoogleSignIn.getAccountForExtension(App.getApplication(), fitnessOptions))
                    .subscribe(DataType.TYPE_WORKOUT_EXERCISE)
                    .addOnSuccessListener(
                            new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    GLog.d("FITNESS_PROVIDER", "Successfully subscribed!");
                                    if (workoutState == WorkoutState.STOPPED) return;
                                    Date now = new Date();

                                    // Prepare and cleanse name and description
                                    String wName = aWorkout.getName();
                                    // A missing name or description becomes a single space rather
                                    // than null. Present text goes through
                                    // StringUtils.limitStringLength, with a limit of 100
                                    // characters for the name and 1000 for the description.
                                    if(wName == null){
                                        wName = " ";
                                    } else {
                                        wName = StringUtils.limitStringLength(wName,100);
                                    }
                                    String wDescription = aWorkout.getDescription();
                                    if(wDescription == null){
                                        wDescription = " ";
                                    } else {
                                        wDescription = StringUtils.limitStringLength(wDescription,1000);
                                    }


                                    // The identifier is the current time in milliseconds as a
                                    // decimal string; stop() later closes the session by this
                                    // identifier. The start time is the moment the subscription
                                    // succeeded.
                                    currentSession = new Session.Builder()
                                            .setName(wName)
                                            .setIdentifier(String.valueOf(new Date().getTime()))
                                            .setDescription(wDescription)
                                            .setStartTime(now.getTime(), TimeUnit.MILLISECONDS)
                                            .setActivity(aWorkout.getActivity())
                                            .build();
                                    Fitness.getSessionsClient(App.getApplication(),GoogleSignIn.getAccountForExtension(App.getApplication(), fitnessOptions))
                                            .startSession(currentSession)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    GLog.d("FITNESS_PROVIDER", "Workout session started !");
                                                    // Listeners hear sessionStarted only after both the
                                                    // subscription and startSession have succeeded.
                                                    for(FitnessProviderListener aListener : mListeners.toArrayList()){
                                                        aListener.sessionStarted();
                                                    }
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    GLog.d("FITNESS_PROVIDER", "Error starting session : "+e);
                                                    // currentSession still holds the unstarted session
                                                    // at this point. Because the state is now STOPPED,
                                                    // stop() ignores it, and the next start clears it.
                                                    workoutState = WorkoutState.STOPPED;
                                                    for(FitnessProviderListener aListener : mListeners.toArrayList()){
                                                        aListener.sessionStopped();
                                                    }
                                                }
                                            });
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    GLog.d("FITNESS_PROVIDER", "There was a problem subscribing.");
                                    workoutState = WorkoutState.STOPPED;
                                    for(FitnessProviderListener aListener : mListeners.toArrayList()){
                                        aListener.sessionStopped();
                                    }
                                }
                            });
        }
    }

    /**
     * Stop recording current workout.
     * */
    public void stop() throws PermissionDeniedException{
        // As in start, the action is recorded before the check, so a denied stop can be replayed.
        lastAction = ACTION.STOP_WORKOUT;
        if(!hasPermissionsAndIsLoggedIn()){
            throw new PermissionDeniedException("Couldn't stop workout. Call askPermission before proceeding to any operation");
        }

        // When no workout is STARTED, stop does nothing and notifies no listener.
        if(workoutState == WorkoutState.STARTED){
            workoutState = WorkoutState.STOPPED;
            // The session is null until start's callbacks have built it. If stop() runs before
            // then, the state becomes STOPPED and the callbacks start no session.
            if(currentSession != null){
                // Listeners get sessionStopped only when stopSession succeeds. A failure is only
                // logged, and since the state is already STOPPED, a later stop() will not try this
                // session again. currentSession is not cleared here.
                Fitness.getSessionsClient(App.getApplication(),GoogleSignIn.getAccountForExtension(App.getApplication(), fitnessOptions))
                        .stopSession(currentSession.getIdentifier())
                        .addOnSuccessListener(new OnSuccessListener<List<Session>>() {
                            @Override
                            public void onSuccess(List<Session> sessions) {
                                GLog.d("FITNESS_PROVIDER", "Workout session stopped !");
                                for (FitnessProviderListener aListener : mListeners.toArrayList()) {
                                    aListener.sessionStopped();
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                GLog.d("FITNESS_PROVIDER", "Couldn't stop workout session !");
                            }
                        });
            }
        }
    }

    /**
     * Get a list of workouts stored with this provider
     * @see GLVWorkout
     * */
    public void getWorkouts()  throws PermissionDeniedException{
        lastAction = ACTION.LIST_WORKOUTS;
        if(!hasPermissionsAndIsLoggedIn()){
            throw new PermissionDeniedException("Couldn't get sessions list. Call askPermission before proceeding to any operation");
        }
        // Get calendar begin and end dates
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        long endTime = calendar.getTimeInMillis();
        calendar.set(1980, 1, 1);
        long startTime = calendar.getTimeInMillis();

        // Asks for sessions that carry workout-exercise data and were recorded by any app, not
        // only this one, within that window.
        SessionReadRequest readRequest = new SessionReadRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .read(DataType.TYPE_WORKOUT_EXERCISE)
                .readSessionsFromAllApps()
                .build();

        Fitness.getSessionsClient(App.getApplication(),
                GoogleSignIn.getAccountForExtension(App.getApplication(),
                        fitnessOptions))
                .readSession(readRequest)
                .addOnSuccessListener(new OnSuccessListener<SessionReadResponse>() {
                    @Override
                    public void onSuccess(SessionReadResponse sessionReadResponse) {
                        // For each listener, a list is built holding one GLVWorkout per returned
                        // session, taken from the session's name, activity and description, in the
                        // order the response gives them.
                        for(FitnessProviderListener aListener : mListeners.toArrayList()){
                            List<GLVWorkout> workouts = new ArrayList<>();
                            for(Session aSession : sessionReadResponse.getSessions()){
                                workouts.add(new GLVWorkout(aSession.getName(),aSession.getActivity(),aSession.getDescription()));
                            }
                            aListener.workoutsListRetrieved(workouts);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failure and cancellation are only logged; listeners get no callback in
                        // either case, so a caller waiting on workoutsListRetrieved receives
                        // nothing.
                        GLog.d("FITNESS_PROVIDER", "onFailure() " + e.getMessage());
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        GLog.d("FITNESS_PROVIDER", "onCanceled()");
                    }
                });
    }


    @Override
    public boolean handlePermissionsAskedResult() throws PermissionDeniedException {

        // Replays the last recorded action. start and stop run their permission checks again, so
        // they throw again if access is still missing. Returns true when an action was replayed,
        // and false for LIST_WORKOUTS and NONE.
        switch(lastAction){
            case START_WORKOUT:
                start(currentWorkout);
                return true;
            case STOP_WORKOUT:
                stop();
                return true;
            default:
                return false;
        }
    }

    /**
     * Convert a SityTrail Category into the Google Fit activity representation
     * @param aCategory The category to convert
     * @see Category
     * @return The Google Fit activity
     * */
    public String getActivityFromSityTrailCategory(Category aCategory){
        // Maps a category ID to a Fit activity string; for example, 103 gives "running", and any
        // ID not listed gives "other".
        switch(aCategory.getID()){
            case 100:
                return "hiking";
            case 103:
                return "running";
            case 200:
                return "biking";
            case 300:
                return "horseback_riding";
            case 500:
                return "skiing.downhill";
            default:
                return "other";
        }
    }
}
