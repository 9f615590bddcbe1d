/*
 * Wraps one private SharedPreferences file behind a single shared instance. Every getter and
 * setter takes a Context only to open that file, so the instance keeps none. Setters write with
 * apply(), which updates the in-memory copy at once and saves to disk in the background, so a get
 * right after a set sees the new value.
 */
package com.honeywell.aero.mysoap.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the access token, its issue time and lifetime, and the device key in a private
 * preferences file. A value never stored reads as "" for text and -1 for times.
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "mysoap_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ISSUED_DATE = "issued_date";
    private static final String KEY_TOKEN_EXPIRY_INTERVAL = "token_expiry_interval";
    private static final String KEY_FORCED_EXPIRY = "forced_expiry";
    private static final String KEY_DEVICE_KEY = "device_key";

    /**
     * Created when the class loads, so there is no lazy setup to race.
     */
    private static final PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app's user id.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public void setAccessToken(Context context, String accessToken) {
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /**
     * Epoch milliseconds at which the token was issued.
     */
    public long getIssuedDate(Context context) {
        return prefs(context).getLong(KEY_ISSUED_DATE, -1);
    }

    public void setIssuedDate(Context context, long issuedDate) {
        prefs(context).edit().putLong(KEY_ISSUED_DATE, issuedDate).apply();
    }

    /**
     * Token lifetime in seconds.
     */
    public long getTokenExpiryInterval(Context context) {
        // With an issued date of 1,000,000 ms and an interval of 3,600 s, the token ends at
        // 1,000,000 + 3,600 × 1,000 = 4,600,000 ms, because the two values are kept in different
        // units.
        return prefs(context).getLong(KEY_TOKEN_EXPIRY_INTERVAL, -1);
    }

    public void setTokenExpiryInterval(Context context, long expiryInterval) {
        prefs(context).edit().putLong(KEY_TOKEN_EXPIRY_INTERVAL, expiryInterval).apply();
    }

    public boolean isForcedExpiry(Context context) {
        // False until set, unlike the other values, which default to "" or -1.
        return prefs(context).getBoolean(KEY_FORCED_EXPIRY, false);
    }

    public void setForcedExpiry(Context context, boolean forcedExpiry) {
        prefs(context).edit().putBoolean(KEY_FORCED_EXPIRY, forcedExpiry).apply();
    }

    public String getDeviceKey(Context context) {
        return prefs(context).getString(KEY_DEVICE_KEY, "");
    }

    public void setDeviceKey(Context context, String deviceKey) {
        prefs(context).edit().putString(KEY_DEVICE_KEY, deviceKey).apply();
    }
}
