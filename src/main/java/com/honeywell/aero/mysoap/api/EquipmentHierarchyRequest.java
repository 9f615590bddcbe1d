/*
 * Builds an authenticated GET for the equipment hierarchy at the versioned portal path, adding a
 * Bearer token to the base headers when one is stored.
 */
package com.honeywell.aero.mysoap.api;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.Map;

public class EquipmentHierarchyRequest extends BaseRequest {
    public EquipmentHierarchyRequest(ApiVersion version) {
        super.setUrl("https://gateway.example/" + version.toString() + "/portal/mysoap/equipmentHierarchy");
        super.setMethod(Request.Method.GET);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Starts from the map the base class supplies and adds to it; when the stored token is
        // empty, the Authorization header is left out.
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
