/*
 * Maps single-letter recommendation codes to display text from a fixed table filled once at class
 * load; any unknown code, including null, returns a fallback message instead of null.
 */
package com.honeywell.aero.mysoap.logging;

import java.util.HashMap;

public class RecommendationText {

    private final static HashMap<String, String> descriptions;

    static {
        descriptions = new HashMap<String, String>();
        descriptions.put("N", "NORMAL");
        descriptions.put("R", "RESAMPLE-CONTINUE");
        descriptions.put("W", "RESAMPLE-AWAIT RESULTS");
        descriptions.put("S", "RESAMPLE IMMEDIATELY");
        descriptions.put("C", "INSPECT PER COMMENTS");
        descriptions.put("I", "INSPECT");
    }

    public static void registerDescription(String code, String description) {

    }

    public static String getDescription(String code) {
        // Exact, case-sensitive match: "n" finds nothing.
        if (descriptions.containsKey(code)) return descriptions.get(code);
        return "No Recommendation Found";
    }
}
