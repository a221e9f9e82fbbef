/*
 * Keeps debug markers on the map in step with the running GPSTrackerService. forceRefresh runs the
 * projection update and then the checkpoint update, and each reads its own preference flag and the
 * service. Marker arrays are built on the first call that has data and then reused, with later
 * calls rewriting positions, visibility and icons. When the service, its trail-following checker
 * or its projection manager is missing, or the flag is off, that group's markers are removed and
 * their arrays set to null, so the next enabled call builds them again.
 */
package com.belveria.maps.layers;

import android.graphics.Color;
import android.location.Location;

import com.fenvelin.libs.app.App;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.maps.GLatLng;
import com.fenvelin.libs.maps.GMap;
import com.fenvelin.libs.maps.GMapFragment;
import com.fenvelin.libs.maps.layers.VectorLayer;
import com.fenvelin.libs.maps.markers.GMarker;
import com.fenvelin.libs.service.ServiceRunner;
import com.fenvelin.libs.util.android.GeoUtils;
import com.belveria.location.CheckpointLocation;
import com.belveria.maps.layers.store.DisplayableBitmapStore;
import com.belveria.service.GPSTrackerService;

import java.util.ArrayList;
import java.util.List;

public class VectorDebugLayer extends VectorLayer {
	private GMarker mGpsPositionProjectedMarker;
	/**
	 * Each marker array is null until built, and its slot i shows element i of the matching source
	 * list.
	 */
	private GMarker[] mTraceQueue;
	private GMarker[] mTraceDirectionQueue;
	private GMarker[] mCheckpoints;
	private GMarker[] mTracePreview;
	
	private GMap mMap;

	public VectorDebugLayer(GMap map) {
		// The map is kept for its marker factory, which creates every marker here.
		this.mMap = map;
	}
	
	public void forceRefresh() {
		updateProjectionDebuggingInfo();
		updateCheckpointsMarkers();
	}
	
	private void updateProjectionDebuggingInfo() {
		boolean isDebuggingEnabled = App.getPreferences().getBoolean("app.debug.displayProjectionInformation", false);
		ServiceRunner runner = ServiceRunner.getRunner(GPSTrackerService.class);
		GPSTrackerService service = (GPSTrackerService) runner.getService();
		//Debugging information
		if (service == null || service.getTrailFollowingChecker() == null || service.getProjectionManager() == null || !isDebuggingEnabled) {
			if (mGpsPositionProjectedMarker!= null) {removeMarker(mGpsPositionProjectedMarker);mGpsPositionProjectedMarker = null;};
			if (mTraceQueue != null) {for(GMarker m : mTraceQueue) {removeMarker(m);};mTraceQueue = null;}
			if (mTracePreview != null) {for(GMarker m : mTracePreview) {removeMarker(m);};mTracePreview = null;}
			if (mTraceDirectionQueue != null) {for(GMarker m : mTraceDirectionQueue) {removeMarker(m);};mTraceDirectionQueue = null;}
			return;
		}

		if (service.getProjectionManager() != null) {
			//Display of the GPS locations projected
			Location l = service.getProjectionManager().getProjectedLocation();
			if (l != null) {
				GLatLng pos = new GLatLng(l.getLatitude(), l.getLongitude());
				if (mGpsPositionProjectedMarker == null) {
					mGpsPositionProjectedMarker = mMap.getMarkerFactory().newMarker();
					mGpsPositionProjectedMarker.setIcon(DisplayableBitmapStore.drawDebugPoint(12, Color.BLUE));
					mGpsPositionProjectedMarker.setAnchor(0.5, 0.5);
					mGpsPositionProjectedMarker.setPosition(pos);
					mGpsPositionProjectedMarker.setZIndex(500);
					addMarker(mGpsPositionProjectedMarker);
				} else {
					mGpsPositionProjectedMarker.setPosition(pos);
				}
			}

			//Display of the received GPS locations
			ArrayList<Location> queue = service.getTrailFollowingChecker().getLastAcceptedGpsPositions();
			// The array is sized once from the checker's reported capacity, not from the current
			// queue length.
			if (queue != null && mTraceQueue == null) {
				mTraceQueue = new GMarker[service.getTrailFollowingChecker().getLastAcceptedGpsPositionsSize()];
				for(int i=0; i<mTraceQueue.length; i++ ) {
					if (mTraceQueue[i] == null) {
						mTraceQueue[i] = mMap.getMarkerFactory().newMarker();
						mTraceQueue[i].setIcon(DisplayableBitmapStore.drawDebugPoint(12, Color.LTGRAY));
						mTraceQueue[i].setAnchor(0.5, 0.5);
						mTraceQueue[i].setZIndex(500);
						addMarker(mTraceQueue[i]);
					}
				}
			}

			if (mTraceQueue != null && queue != null) {
				for(int i=0; i<mTraceQueue.length; i++ ) {
					// For example, with 10 slots and 3 accepted positions, markers 0 to 2 are
					// moved and shown and markers 3 to 9 are hidden.
					if (i >= queue.size()) {
						mTraceQueue[i].setVisible(false);
					} else {
						mTraceQueue[i].setVisible(true);
						mTraceQueue[i].setPosition(
								new GLatLng(queue.get(i).getLatitude(), queue.get(i).getLongitude()));
					}
				}
			}
			
			//Display of the all the trace preview
			List<Location> traceToCheck = service.getTrailFollowingChecker().getRoadbook().getSamples();
			
			if (traceToCheck != null && mTracePreview == null) {
				// The preview is sized from the roadbook's sample count at the first call.
				mTracePreview = new GMarker[traceToCheck.size()];
				for(int i=0; i<mTracePreview.length; i++ ) {
					if (mTracePreview[i] == null) {
						mTracePreview[i] = mMap.getMarkerFactory().newMarker();
						mTracePreview[i].setIcon(DisplayableBitmapStore.drawDebugPoint(12, Color.WHITE));
						mTracePreview[i].setAnchor(0.5, 0.5);
						mTracePreview[i].setZIndex(500);
						addMarker(mTracePreview[i]);
					}
				}
			}

			// Positions are rewritten only while the sample count still equals the array length;
			// after a change in count the old markers stay where they were.
			if (mTracePreview != null && traceToCheck != null && traceToCheck.size() == mTracePreview.length) {
				for(int i=0; i<mTracePreview.length; i++ ) {
					mTracePreview[i].setPosition(
							new GLatLng(traceToCheck.get(i).getLatitude(), traceToCheck.get(i).getLongitude()));
				}				
			}
			
			//Display of the WayDirector locations
			queue = service.getTrailFollowingChecker().getWayDirector().getComputedLocations();
			if (queue != null && mTraceDirectionQueue == null && traceToCheck != null) {
				// These slots are counted from the roadbook samples rather than the computed
				// locations, and slots past the computed list are hidden below. At z-index 515
				// they draw above the other debug points at 500.
				mTraceDirectionQueue = new GMarker[traceToCheck.size()];
				for(int i=0; i<mTraceDirectionQueue.length; i++ ) {
					if (mTraceDirectionQueue[i] == null) {
						mTraceDirectionQueue[i] = mMap.getMarkerFactory().newMarker();
						mTraceDirectionQueue[i].setIcon(DisplayableBitmapStore.drawDebugPoint(12, Color.BLACK));
						mTraceDirectionQueue[i].setAnchor(0.5, 0.5);
						mTraceDirectionQueue[i].setZIndex(515);
						addMarker(mTraceDirectionQueue[i]);
					}
				}
			}

			if (mTraceDirectionQueue != null && queue != null) {
				for(int i=0; i<mTraceDirectionQueue.length; i++ ) {
					if (i >= queue.size()) {
						mTraceDirectionQueue[i].setVisible(false);
					} else {
						mTraceDirectionQueue[i].setVisible(true);
						mTraceDirectionQueue[i].setPosition(
								new GLatLng(queue.get(i).getLatitude(), queue.get(i).getLongitude()));
					}
				}
			}

		}
	}
	
	private void updateCheckpointsMarkers() {
		boolean isDebuggingEnabled = App.getPreferences().getBoolean("app.debug.displayCheckpointsInformation", false);
		ServiceRunner runner = ServiceRunner.getRunner(GPSTrackerService.class);
		GPSTrackerService service = (GPSTrackerService) runner.getService();
		//Debugging information
		if (service == null || service.getTrailFollowingChecker() == null || service.getProjectionManager() == null || !isDebuggingEnabled) {
			// Checkpoint markers go through the same service check as the projection markers.
			clearCheckpointsMarkers();
			return;
		}

		List<CheckpointLocation> checkpoints = service.getCheckpointIndicator().getCheckpoints();
		// A null or empty checkpoint list leaves any existing checkpoint markers untouched.
		if (checkpoints != null && !checkpoints.isEmpty()) {
			if (mCheckpoints == null) {
				mCheckpoints = new GMarker[checkpoints.size()];
				for(int i=0; i<mCheckpoints.length; i++) {
					// Each marker is green when its checkpoint is reached and red otherwise, at 24
					// pixels, with callouts disabled and z-index 505.
					mCheckpoints[i] = mMap.getMarkerFactory().newMarker();
					mCheckpoints[i].setCalloutEnabled(false);
					if (checkpoints.get(i).isReached()) {
						mCheckpoints[i].setIcon(DisplayableBitmapStore.drawDebugPoint(24, Color.GREEN));
					} else {
						mCheckpoints[i].setIcon(DisplayableBitmapStore.drawDebugPoint(24, Color.RED));
					}
					mCheckpoints[i].setPosition(new GLatLng(checkpoints.get(i).getLatitude(), checkpoints.get(i).getLongitude()));
					mCheckpoints[i].setAnchor(0.5, 0.5);
					mCheckpoints[i].setZIndex(505);
					addMarker(mCheckpoints[i]);
				}
			} else {
				if (mCheckpoints.length != checkpoints.size()) {
					// A change in checkpoint count only removes the markers; they are rebuilt at
					// the right size on the next call, once mCheckpoints is null.
					clearCheckpointsMarkers();
				} else {
					for(int i=0; i<mCheckpoints.length; i++) {
						// The icon is redrawn on every call so that a checkpoint turns green once
						// it is reached.
						if (checkpoints.get(i).isReached()) {
							mCheckpoints[i].setIcon(DisplayableBitmapStore.drawDebugPoint(24, Color.GREEN));
						} else {
							mCheckpoints[i].setIcon(DisplayableBitmapStore.drawDebugPoint(24, Color.RED));
						}
						mCheckpoints[i].setPosition(new GLatLng(checkpoints.get(i).getLatitude(), checkpoints.get(i).getLongitude()));
					}	
				}
			}
		}
	}
	
	/**
	 * Removes every checkpoint marker and resets the array to null so the next update builds a new
	 * set.
	 */
	private void clearCheckpointsMarkers() {
		//Debugging information
		if (mCheckpoints != null) {for(GMarker m : mCheckpoints) {removeMarker(m);};mCheckpoints = null;}
	}


	@SuppressWarnings("unused")
	private static float pixelsToMeters(GMapFragment fragment, GMap map, int pixelSize) {
		int channelPixelSize = fragment.getView().getWidth();
		BBOX bbox = map.getBBOX();
		GLatLng a = new GLatLng(bbox.ymin, bbox.xmin);
		GLatLng b = new GLatLng(bbox.ymin, bbox.xmax);
		double cover = GeoUtils.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
		double pixelDistance = ((double)channelPixelSize / cover);
		return (float)(pixelSize * pixelDistance);
	}
}
