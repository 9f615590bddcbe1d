package com.honeywell.aero.mysoap.logging;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/*
    Caches typefaces loaded from the assets, so that each one is only created once.
 */

public class TypefaceLoader {
    private static HashMap<String, Typeface> cache = new HashMap<String, Typeface>();
    
    /**
     * Returns null when the asset can't be loaded. Failures aren't cached, so the next call with
     * that path tries again.
     */
    public static Typeface loadTypeface(String path, Context context) {
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                return null;
            }
            cache.put(path, typeface);
        }
        return typeface;
    }
    
}
