/*
 * Builds an authenticated GET for the oil code list under the versioned portal path.
 */
package com.honeywell.aero.mysoap.api;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.Map;

public class OilCodesRequest extends BaseRequest {
    public OilCodesRequest(ApiVersion version) {
        super.setUrl("https://gateway.example/" + version.toString() + "/portal/mysoap/oilCodes");
        super.setMethod(Request.Method.GET);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds to the base class's headers. The Bearer token is read from PreferenceStore each
        // time the headers are built and is left out when empty, so the headers reflect the token
        // stored at that moment.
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
