/*
 * Extends Location with speed, bearing, horizontal and vertical accuracy and a provider label, and
 * can only be created through the nested Builder because both constructors are private. The
 * Builder creates its instance in its constructor, and its setters write straight into that one
 * object. build hands the same object back without copying, so setter calls made after build still
 * change the returned fix. setLocation replaces the instance, so it must be called before the
 * other setters or their values are lost. toString prints the coordinates, elevation, formatted
 * time and the extra fields.
 */
package com.fenvelin.libs.recorder;

import com.fenvelin.libs.maps.Location;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GPSLocation extends Location {
	private double mSpeed;
	private double mBearing;
	private int mAccuracyH;
	private int mAccuracyV;
	private String mProvider;


    private GPSLocation() {
        super(0,0);
    }

    private GPSLocation(double latitude, double longitude) {
        super(latitude, longitude);
    }

	public double getSpeed() { return mSpeed; }
	public double getBearing() { return mBearing; }
	public int getAccuracyH() { return mAccuracyH; }
	public int getAccuracyV() { return mAccuracyV; }
    public String getProvider() { return mProvider; }

	public String toString()
	{
		// Uses a short date and a medium time in the default locale, and the Date constructor
		// reads getTime as milliseconds since the epoch.
		DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		Date date = new Date(getTime());
		return "GPSLocation { " +
				"latitude: " + getLatitude() +", "+
				"longitude: " + getLongitude() +", "+
				"altitude: " + getElevation() +", "+
				"time: " + df.format(date) +", "+
				"speed: " + getSpeed() +", "+
				"bearing: " + getBearing() +", "+
				"accuracyH: " + getAccuracyH() +", "+
				"accuracyV: " + getAccuracyV() +"}";
	}

    public static class Builder {
        private GPSLocation mLocation = null;

        public Builder(double latitude, double longitude) {
            mLocation = new GPSLocation(latitude, longitude);
        }

        public Builder setLocation(double latitude, double longitude) {
            mLocation = new GPSLocation(latitude, longitude);
            return this;
        }

        public Builder setAltitude(double altitude) {
            // The altitude is narrowed to float before it is stored as the inherited elevation, so
            // any precision beyond float is dropped.
            mLocation.setElevation((float)altitude);
            return this;
        }

        public Builder setAccuracyH(int accuracy) {
            mLocation.mAccuracyH = accuracy;
            return this;
        }

        public Builder setAccuracyV(int accuracy) {
            mLocation.mAccuracyV = accuracy;
            return this;
        }

        public Builder setSpeed(double speed) {
            mLocation.mSpeed = speed;
            return this;
        }

        public Builder setBearing(double bearing) {
            mLocation.mBearing = bearing;
            return this;
        }

        public Builder setTime(long stamp) {
            mLocation.setTime(stamp);
            return this;
        }

        public Builder setProvider(String provider) {
            mLocation.mProvider = provider;
            return this;
        }

        public GPSLocation build() {
            return mLocation;
        }
    }
}
