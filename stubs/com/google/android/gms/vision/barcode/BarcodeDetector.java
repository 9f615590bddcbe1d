/*
 * Stand-in for BarcodeDetector of the Google Play services vision library, which is not available
 * here. It reports itself operational and reads nothing by itself: scan stands for the camera.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public class BarcodeDetector extends Detector<Barcode> {

    /**
     * The detector built last, which is the one a camera source would be feeding.
     */
    private static BarcodeDetector current;

    BarcodeDetector() {
    }

    /**
     * Stands for the camera reading a code that shows the given text: one Barcode in a Detections
     * goes to the processor of the detector built last, on the caller's thread.
     */
    public static void scan(String text) {
        Barcode barcode = new Barcode();
        barcode.displayValue = text;
        SparseArray<Barcode> barcodes = new SparseArray<>();
        barcodes.append(0, barcode);
        current.processor.receiveDetections(new Detections<>(barcodes));
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * The format is ignored here; the library limits detection to the formats given.
         */
        public Builder setBarcodeFormats(int format) {
            return this;
        }

        public BarcodeDetector build() {
            current = new BarcodeDetector();
            return current;
        }
    }
}
