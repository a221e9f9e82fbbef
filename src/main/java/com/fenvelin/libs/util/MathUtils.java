package com.fenvelin.libs.util;

public class MathUtils {

	/** Smallest difference between two angles in degrees, 0..180 (350 and 10 give 20). */
	public static double differenceBetweenAngles(double a, double b) {
		double diff = Math.abs(a - b) % 360.0;
		return diff > 180.0 ? 360.0 - diff : diff;
	}
}
