package com.honeywell.aero.mysoap.api;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.Map;

/**
 * GET request to the portal whose query string carries the current profile's name, company and
 * email.
 */
public class PortalRequest extends BaseRequest {

    // The URL always uses API version V2, whatever version is passed.
    public PortalRequest(String suffix, String requestType, ApiVersion version) {
        super();
        // Values are appended as they are, with no URL encoding. The first added parameter begins
        // with "&", so the suffix must already open the query string.
        super.setUrl("https://api.portal.example/" + ApiVersion.V2.toString() + "/portal/mysoap/" + suffix + "&company=" + Profile.Companion.getInstance().getCompanyName() +
                "&firstName=" + Profile.Companion.getInstance().getFirstName() + "&lastName=" + Profile.Companion.getInstance().getLastName() +
                "&middleName=" + Profile.Companion.getInstance().getMiddleName() + "&emailId=" + Profile.Companion.getInstance().getEmailId() +
                "&deviceKey=" + requestType + "&version=V2");
        super.setMethod(Request.Method.GET);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> allHeaders = super.getHeaders();

        // Authorization is added only when a non-empty access token is stored.
        String accessToken = PreferenceStore.getInstance().getAccessToken(MyApplication.getInstance().getApplicationContext());
        if (!accessToken.isEmpty())
            allHeaders.put("Authorization", "Bearer " + accessToken);

        return allHeaders;
    }

}
