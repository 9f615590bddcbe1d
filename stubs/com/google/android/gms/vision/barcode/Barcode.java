/*
 * Stand-in for Barcode of the Google Play services vision library, which is not available here.
 * It only carries the value that was read.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public String displayValue;
}
