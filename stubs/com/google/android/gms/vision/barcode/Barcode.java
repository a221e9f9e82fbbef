/*
 * Stand-in for a barcode found by Google Mobile Vision (see Detector).
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int QR_CODE = 1;

    public String rawValue;
}
