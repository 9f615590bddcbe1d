/*
 * Stand-in for Logger of the Google Play services analytics library, which is not available here.
 * It logs nothing: it only keeps the level the app sets.
 */
package com.google.android.gms.analytics;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    public int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
