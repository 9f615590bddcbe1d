/*
 * Builds an authenticated POST to an endpoint under the versioned portal path, with the caller
 * supplying the path tail; this class sets no body or params of its own.
 */
package com.honeywell.aero.mysoap.api;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.Map;

/**
 * Same base path as PortalDefaultMethodRequest, set with method code 1 (POST).
 */
public class PortalPostRequest extends BaseRequest {
    public PortalPostRequest(String url, ApiVersion version) {
        super.setUrl("https://gateway.example/" + version.toString() + "/portal/mysoap/" + url);
        super.setMethod(Request.Method.POST);
    }

    @Override
    public Map<String, String> getHeaders() {
        // As in the GET variant, the token is looked up when the headers are built, and an empty
        // token sends no Authorization header.
        Map<String, String> headers = super.getHeaders();
        PreferenceStore pref = PreferenceStore.getInstance();
        String token;

        token  = pref.getAccessToken(MyApplication.getInstance().getApplicationContext());
        if (!token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
