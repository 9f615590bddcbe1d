/*
 * Stand-in for Barcode of the Google Play services vision library, which is not available here.
 * It only carries the QR code format and the value that was read.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int QR_CODE = 256;

    public String displayValue;
}
