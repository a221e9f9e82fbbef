package com.fenvelin.libs.reporting;

/**
 * The app's crash reporting, whatever service the platform has: exceptions go to the handler the
 * platform set up (PlatformSpecificUtils.setupCrashService); without one nothing is reported.
 */
public class CrashReporter {

    /** A platform's crash-reporting service. */
    public interface Handler {
        void logException(Throwable throwable);
    }

    private static CrashReporter sInstance;

    private Handler mHandler;

    public static synchronized CrashReporter instance() {
        if (sInstance == null) {
            sInstance = new CrashReporter();
        }
        return sInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void logException(Throwable throwable) {
        if (mHandler != null) {
            mHandler.logException(throwable);
        }
    }
}
