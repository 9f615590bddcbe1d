/*
 * Stand-in for HitBuilders of the Google Play services analytics library, which is not available
 * here. The builders fill a plain map under the library's parameter names; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder {

        final Map<String, String> map = new HashMap<>();

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {

        public ScreenViewBuilder() {
            map.put("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }
    }
}
