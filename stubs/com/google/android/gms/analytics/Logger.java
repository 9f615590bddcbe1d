/*
 * Stand-in for Logger of the Google Play services analytics library, which is not available here.
 * It logs nothing: it only keeps the level the app sets.
 */
package com.google.android.gms.analytics;

public class Logger {

    public int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
