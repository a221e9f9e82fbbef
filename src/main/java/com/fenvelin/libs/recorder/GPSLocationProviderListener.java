/*
 * Callback that receives a GPSLocation through onLocationUpdate.
 */
package com.fenvelin.libs.recorder;

public interface GPSLocationProviderListener
{
	public void onLocationUpdate(GPSLocation loc);
}
