/*
 * Callback interface from NetworkService's transports to the per-request response mappers.
 */
package com.honeywell.aero.mysoap.net.core;

import org.json.JSONObject;

interface ResultCallback {
    void onResult(boolean inError, JSONObject data, String message, Boolean retry);
}
