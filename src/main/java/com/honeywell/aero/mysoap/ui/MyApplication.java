package com.honeywell.aero.mysoap.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.honeywell.aero.mysoap.R;

/**
 * Holds the request queue and the analytics tracker of the application.
 */
public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private RequestQueue requestQueue;
    private static MyApplication instance;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;


    /**
     * Null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class name.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void setTrackingOptOut(boolean optOut) {
        GoogleAnalytics.getInstance(instance).setAppOptOut(optOut);
    }

    /*
        The request queue is only created when it is first needed.
     */
    public synchronized RequestQueue getRequestQueue() {
        // Built from the application context, so the queue outlives any activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());

        return requestQueue;
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     */
    synchronized public Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);

            tracker.enableAutoActivityTracking(false);

            tracker.enableExceptionReporting(true);
        }

        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        analytics = GoogleAnalytics.getInstance(this);

        // Hits are dispatched every 15 seconds.
        analytics.setLocalDispatchPeriod(15);

        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is the opt-out flag: tracking stays off unless false has been stored
        // under this key (the consent dialog's Yes).
        boolean optOut = sharedPrefs.getBoolean("trackingPreference", true);
        analytics.setAppOptOut(optOut);

    }
}
