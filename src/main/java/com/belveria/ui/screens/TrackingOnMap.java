/*
 * Keeps the map's recording button and layers in step with the recorder and tracker services.
 * start registers this object with both service runners and stop removes it, so the two calls come
 * in pairs. A recorder connection or record update redraws the record and resets the button icon,
 * and a navigation update refreshes the debug layer. Each layer is attached on its first update,
 * and only once the map reports it is ready.
 */
package com.belveria.ui.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.belveria.R;
import com.belveria.data.Record;
import com.belveria.maps.layers.RecordLayer;
import com.belveria.maps.layers.VectorDebugLayer;
import com.belveria.maps.layers.drawing.TrailStyle;
import com.belveria.service.GPSRecorderService;
import com.belveria.service.GPSTrackerService;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.layers.ObjectLayer;
import com.fenvelin.libs.service.BaseService;
import com.fenvelin.libs.service.ServiceEventListener;
import com.fenvelin.libs.service.ServiceRunner;

/**
 * The map's part in recording and trail following: the button that starts and stops the
 * recorder, the record being made drawn by a RecordLayer in the style of the record preferences,
 * and the VectorDebugLayer of the trail
 * being followed. Layers join the map once it is ready (before, the map drops them).
 */
public class TrackingOnMap implements ServiceEventListener {

    private final Context mContext;
    private final GMap mMap;
    private final FloatingActionButton mButton;
    private final RecordLayer mRecordLayer;
    private final VectorDebugLayer mDebugLayer;

    public TrackingOnMap(Context context, GMap map, FloatingActionButton button) {
        mContext = context;
        mMap = map;
        mButton = button;
        mRecordLayer = new RecordLayer(map);
        mRecordLayer.setStyle(TrailStyle.fromRecordPreferences());
        mDebugLayer = new VectorDebugLayer(map);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = isRecording() ? GPSRecorderService.ACTION_STOP : GPSRecorderService.ACTION_START;
                mContext.startService(new Intent(mContext, GPSRecorderService.class).setData(Uri.parse("belveria://recorder/" + action)));
            }
        });
    }

    public void start() {
        ServiceRunner.getRunner(GPSRecorderService.class).addServiceListener(this);
        ServiceRunner.getRunner(GPSTrackerService.class).addServiceListener(this);
    }

    public void stop() {
        ServiceRunner.getRunner(GPSRecorderService.class).removeServiceListener(this);
        ServiceRunner.getRunner(GPSTrackerService.class).removeServiceListener(this);
    }

    private boolean isRecording() {
        GPSRecorderService service = (GPSRecorderService) ServiceRunner.getRunner(GPSRecorderService.class).getService();
        // No service, no record or an ended record all count as not recording.
        return service != null && service.getRecord() != null && service.getRecord().getState() != Record.STATE_ENDED;
    }

    /** Draws the record while it is being made; an ended record leaves the map. */
    private void showRecord(Record record) {
        if (record == null) return;
        // The layer is attached before the record is set so it is on the map when it draws. While
        // the map isn't ready this does nothing, and the next update tries again.
        attach(mRecordLayer);
        Record shown = record.getState() == Record.STATE_ENDED ? null : record;
        // The comparison is by identity, so the same record object isn't set again on every
        // update. An ended record becomes null and clears the layer.
        if (mRecordLayer.getRecord() != shown) mRecordLayer.setRecord(shown);
        // The icon follows the service's state, not the record passed in.
        mButton.setImageResource(isRecording() ? R.drawable.ic_stop_white_24dp : R.drawable.ic_stat_track);
    }

    private void attach(ObjectLayer layer) {
        // Only a layer without a map is attached, so repeated updates never attach it twice.
        if (layer.getMap() == null && mMap.isReady()) layer.setMap(mMap);
    }

    @Override
    public void onServiceConnected(BaseService service) {
        if (service instanceof GPSRecorderService) showRecord(((GPSRecorderService) service).getRecord());
    }

    @Override
    public void onServiceDisconnected() {
        // Only the icon changes here, and the layers keep what they last drew.
        mButton.setImageResource(isRecording() ? R.drawable.ic_stop_white_24dp : R.drawable.ic_stat_track);
    }

    @Override
    public void onEvent(int eventId, Object data) {
        if (eventId == GPSRecorderService.EVENT_RECORD_UPDATED) {
            // The event data is cast to Record, and a null record leaves the map as it is.
            showRecord((Record) data);
        } else if (eventId == GPSTrackerService.EVENT_NAVIGATION_UPDATED) {
            // The debug layer is attached on the first navigation update and redrawn on every one.
            attach(mDebugLayer);
            mDebugLayer.forceRefresh();
        }
    }
}
