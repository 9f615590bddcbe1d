/*
 * Builds an authenticated POST request that asks the server for the user's sample list. The
 * constructor builds the URL from the API version and operation name. It also fills a form with
 * profile fields, the device key and the ALL stage filter. getHeaders adds a bearer token read
 * from preferences.
 */
package com.honeywell.aero.mysoap.api;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class SampleListRequest extends BaseRequest {

    public SampleListRequest(String operation, ApiVersion version, String deviceKey) {
        super.setUrl(String.format("https://api.portal.example/%s/portal/mysoap/%s",
                version.toString(), operation));
        super.setMethod(Request.Method.POST);

        Map<String, String> params = new HashMap<>();
        params.put("company", Profile.Companion.getInstance().getCompanyName());
        params.put("firstName", Profile.Companion.getInstance().getFirstName());
        params.put("lastName", Profile.Companion.getInstance().getLastName());
        params.put("deviceKey", deviceKey);
        params.put("processStageFlag", SampleFilter.ALL.getCode());
        params.put("emailId", Profile.Companion.getInstance().getEmailId());

        super.setParams(params);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");

        // The token is read when the headers are requested, not in the constructor; an empty token
        // sends only the Accept header.
        String token = PreferenceStore.getInstance().getAccessToken(MyApplication.getInstance().getApplicationContext());
        if (!token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }

        return headers;
    }


}
