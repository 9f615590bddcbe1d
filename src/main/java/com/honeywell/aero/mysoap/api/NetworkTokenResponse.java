/*
 * Stores a freshly fetched access token in PreferenceStore along with its issue time, clears the
 * forced-expiry flag, and records the expires_in interval. Unlike the other replies, it reads the
 * OAuth fields directly, sets no status or message, and does nothing for a null reply.
 */
package com.honeywell.aero.mysoap.api;

import java.util.Date;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.ui.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTokenResponse extends ResponseModel {
    @Override
    public void parse(JSONObject jsonResponse) {
        if (jsonResponse != null) {
            try {
                String auth_token = jsonResponse.getString("access_token");
                if (auth_token != null) {
                    PreferenceStore.getInstance().setAccessToken(MyApplication.getInstance().getApplicationContext(), auth_token);
                    RecommendationText.registerDescription("token", "fetched token");
                    // The issue time is the device clock in milliseconds at parse time, not a time
                    // sent by the server.
                    PreferenceStore.getInstance().setIssuedDate(MyApplication.getInstance().getApplicationContext(), (new Date()).getTime());
                    PreferenceStore.getInstance().setForcedExpiry(MyApplication.getInstance().getApplicationContext(), false);
                }
                String expiresIn = jsonResponse.getString("expires_in");

                if (expiresIn != null) {
                    // expires_in is read as text and parsed to a long, so "3600" gives 3600; it is
                    // saved as given, with no unit conversion.
                    long expiryFromNow = Long.parseLong(expiresIn);
                    PreferenceStore.getInstance().setTokenExpiryInterval(MyApplication.getInstance().getApplicationContext(), expiryFromNow);
                }
            } catch (JSONException e) {
                RecommendationText.registerDescription("NetworkTokenResponse", e.getMessage());
            }
        }
    }
}
