package com.fenvelin.libs.data;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs data requests in the background and hands their results to the registered listeners on
 * the main thread. Every listener registered when a result arrives hears of every request.
 */
public abstract class DataManager {

    /** A piece of background work whose result goes to the listeners. */
    protected interface Request {
        Object run() throws Exception;
    }

    private final ArrayList<DataManagerListener> mListeners = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public void addListener(DataManagerListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) mListeners.add(listener);
        }
    }

    public void removeListener(DataManagerListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private ArrayList<DataManagerListener> listeners() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners);
        }
    }

    /** Runs the request on a background thread; its result or failure is posted to the listeners. */
    protected void runAsync(final int requestCode, final Request request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postSuccess(requestCode, request.run());
                } catch (Exception e) {
                    postFailure(requestCode, e);
                }
            }
        });
    }

    protected void postSuccess(final int requestCode, final Object data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataManagerListener listener : listeners())
                    listener.onRequestSuccess(DataManager.this, requestCode, data);
            }
        });
    }

    protected void postFailure(final int requestCode, final Exception e) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataManagerListener listener : listeners())
                    listener.onRequestFailed(DataManager.this, requestCode, e);
            }
        });
    }

    protected void postInfo(final int requestCode, final Object data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataManagerListener listener : listeners())
                    listener.onRequestInfo(DataManager.this, requestCode, data);
            }
        });
    }
}
