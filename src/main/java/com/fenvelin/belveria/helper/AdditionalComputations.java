/*
 * Combines two optional counts into one Double, returning null when either is null.
 */
package com.fenvelin.belveria.helper;

public class AdditionalComputations {

    public static Double computeMetersEffort(Integer kilometers, Integer hectometers) {
        if (kilometers != null && hectometers != null) return (kilometers / 1000.0 + hectometers / 100.0) * 1000.0;
        return null;
    }
}
