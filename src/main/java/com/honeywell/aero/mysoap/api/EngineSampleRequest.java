/*
 * Builds a request to a versioned portal path that carries engine and kit identifiers as string
 * parameters. It sends an Accept header, plus a bearer token when one is stored.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class EngineSampleRequest extends BaseRequest {


    public EngineSampleRequest(String suffix, int method, ApiVersion version, int engineCategory, int engineType, String engineSerial, int engineModel, String kitID) {
        super();

        // The path is the version's toString text followed by the given suffix.
        super.setUrl("https://api.portal.example/" + version.toString() + "/portal/mysoap/" +  suffix);
        super.setMethod(method);


        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("engineCategory", String.valueOf(engineCategory));
        requestParams.put("engineType", String.valueOf(engineType));
        requestParams.put("engineSerialNumber", engineSerial);
        // -1 means no model, and then the engineModel parameter is left out. For example, 5 is
        // sent as "5".
        if(engineModel != -1)
            requestParams.put("engineModel", String.valueOf(engineModel));
        requestParams.put("sampleKitNo", kitID);

        super.setParams(requestParams);
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new header map is built on each call, so no superclass headers are included.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");

        String accessToken = PreferenceStore.getInstance().getAccessToken(MyApplication.getInstance().getApplicationContext());
        // The stored token must not be null, and an empty token leaves out the Authorization
        // header.
        if (!accessToken.isEmpty())
            headers.put("Authorization", "Bearer " + accessToken);

        return headers;
    }
}
