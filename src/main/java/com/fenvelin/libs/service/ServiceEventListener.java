package com.fenvelin.libs.service;

/**
 * Receives a service's coming and going and the events it sends.
 */
public interface ServiceEventListener {

    void onServiceConnected(BaseService service);

    void onServiceDisconnected();

    void onEvent(int eventId, Object data);
}
