/*
 * Keeps one runner per service class in a static map. BaseService reports its creation and
 * destruction through setService, and the ServiceConnection callbacks do the same when a binding
 * connects or drops. The first listener added starts a BIND_AUTO_CREATE binding, and removing the
 * last one unbinds. Listeners sit in a copy-on-write list, so a listener may add or remove
 * listeners while it is being notified.
 */
package com.fenvelin.libs.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvelin.libs.app.App;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One runner per service class: it binds the service while listeners are registered, hands out
 * the running instance (null while there is none) and relays the service's events.
 */
public class ServiceRunner implements ServiceConnection {

    private static final HashMap<Class<?>, ServiceRunner> sRunners = new HashMap<>();

    private final Class<?> mServiceClass;
    private final CopyOnWriteArrayList<ServiceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private BaseService mService;
    private boolean mBound = false;

    private ServiceRunner(Class<?> serviceClass) {
        mServiceClass = serviceClass;
    }

    public static synchronized ServiceRunner getRunner(Class<?> serviceClass) {
        ServiceRunner runner = sRunners.get(serviceClass);
        if (runner == null) {
            runner = new ServiceRunner(serviceClass);
            sRunners.put(serviceClass, runner);
        }
        return runner;
    }

    public BaseService getService() {
        return mService;
    }

    public void addServiceListener(ServiceEventListener listener) {
        // A listener already registered is ignored, so it never gets a second connected call from
        // here.
        if (!mListeners.addIfAbsent(listener)) return;
        if (!mBound) {
            Context context = App.getApplication();
            // If bindService returns false, mBound stays false and the next listener added tries
            // to bind again.
            mBound = context.bindService(new Intent(context, mServiceClass), this, Context.BIND_AUTO_CREATE);
        }
        // A listener added while the service runs is told at once; otherwise it waits for
        // setService.
        if (mService != null) listener.onServiceConnected(mService);
    }

    public void removeServiceListener(ServiceEventListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mBound) {
            mBound = false;
            App.getApplication().unbindService(this);
        }
    }

    void setService(BaseService service) {
        // Both onCreate and onServiceConnected report the same instance, so this check stops
        // listeners from being told twice.
        if (service == mService) return;
        mService = service;
        for (ServiceEventListener l : mListeners) {
            if (service != null) l.onServiceConnected(service);
            else l.onServiceDisconnected();
        }
    }

    void fireEvent(int eventId, Object data) {
        for (ServiceEventListener l : mListeners) l.onEvent(eventId, data);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof BaseService.LocalBinder) setService(((BaseService.LocalBinder) binder).getService());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        setService(null);
    }
}
