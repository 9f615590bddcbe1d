/*
 * Stand-in for Tracker of the Google Play services analytics library, which is not available here.
 * It sends nothing anywhere: it only keeps what the app sets and the last hit in plain fields.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public boolean autoActivityTracking;
    public boolean exceptionReporting;
    public String screenName;
    public Map<String, String> lastHit;

    Tracker() {
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        lastHit = params;
    }
}
