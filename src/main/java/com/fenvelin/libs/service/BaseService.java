package com.fenvelin.libs.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A service of the app. Its ServiceRunner hands it out while it runs and relays its events to the
 * runner's listeners.
 */
public abstract class BaseService extends Service {

    public class LocalBinder extends Binder {
        public BaseService getService() {
            return BaseService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceRunner.getRunner(getClass()).setService(this);
    }

    @Override
    public void onDestroy() {
        ServiceRunner.getRunner(getClass()).setService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Sends the event to the listeners of this service's runner, on the calling thread. */
    protected void fireEvent(int eventId, Object data) {
        ServiceRunner.getRunner(getClass()).fireEvent(eventId, data);
    }
}
