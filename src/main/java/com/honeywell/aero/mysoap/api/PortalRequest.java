package com.honeywell.aero.mysoap.api;

import android.net.Uri;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.Map;

public class PortalRequest extends BaseRequest {

    // The URL always uses API version V2, whatever version is passed.
    public PortalRequest(String suffix, String deviceKey, ApiVersion version) {
        // deviceKey is appended without encoding, so it must already be URL-safe. "version=V2" is
        // always sent.
        super();
        // Profile values are percent-encoded as UTF-8. The first added parameter begins with "&",
        // so the suffix must already open the query string.
        super.setUrl("https://api.portal.example/" + ApiVersion.V2.toString() + "/portal/mysoap/" + suffix + "&company=" + Uri.encode(Profile.Companion.getInstance().getCompanyName()) +
                "&firstName=" + Uri.encode(Profile.Companion.getInstance().getFirstName()) + "&lastName=" + Uri.encode(Profile.Companion.getInstance().getLastName()) +
                "&middleName=" + Uri.encode(Profile.Companion.getInstance().getMiddleName()) + "&emailId=" + Uri.encode(Profile.Companion.getInstance().getEmailId()) +
                "&deviceKey=" + deviceKey + "&version=V2");
        super.setMethod(Request.Method.GET);
    }

    @Override
    public Map<String, String> getHeaders() {

        // Authorization is added to the map that the superclass returns. The stored token must not
        // be null, and an empty token adds nothing.
        Map<String, String> allHeaders = super.getHeaders();

        String accessToken = PreferenceStore.getInstance().getAccessToken(MyApplication.getInstance().getApplicationContext());
        if (!accessToken.isEmpty())
            allHeaders.put("Authorization", "Bearer " + accessToken);

        return allHeaders;
    }

}
