/*
 * Builds a portal request whose full URL is fixed when it is constructed. Its headers gain a
 * bearer token that is read from stored preferences on every call, so a token saved after the
 * request was made is still sent.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.Map;

/**
 * Generic request: url is appended after the versioned mysoap base path. No method is set here, so
 * BaseRequest's default applies.
 */
public class PortalDefaultMethodRequest extends BaseRequest {
    public PortalDefaultMethodRequest(String url, ApiVersion version) {
        super.setUrl("https://gateway.example/" + version.toString() + "/portal/mysoap/" + url);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        PreferenceStore pref = PreferenceStore.getInstance();
        String token;

        // The Authorization header is added only when the stored token is non-empty.
        token  = pref.getAccessToken(MyApplication.getInstance().getApplicationContext());
        if (!token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
