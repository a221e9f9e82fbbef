package com.fenvelin.libs.data;

/**
 * Receives the answers of a DataManager's requests, on the main thread, tagged with the request
 * code the request was started with.
 */
public interface DataManagerListener {

    void onRequestSuccess(DataManager origin, int requestCode, Object data);

    void onRequestFailed(DataManager origin, int requestCode, Exception e);

    /** Something a request tells on the way (not its result). */
    void onRequestInfo(DataManager origin, int requestCode, Object data);
}
