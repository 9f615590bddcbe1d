/*
 * Parses a save or submit reply into a status, message and device key. The key comes from the
 * reply when newKey is true and its value is not "null" in any case, and otherwise from the stored
 * preference.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.ui.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveAndSubmitResponse extends ResponseModel {

    private String deviceKey = "";

    public String getDeviceKey() {
        return this.deviceKey;
    }

    @Override
    public void parse(JSONObject response) {
        try {
            setStatus(ResponseCode.fromCode(response.getInt("responseCode")));
            setMessage(response.getString("responseMessage"));

            JSONObject responseObj = response.getJSONObject("responseValue");

            boolean isNew = responseObj.getBoolean("newKey");

            // The device key is only read when the server issued a new one
            if (isNew && !responseObj.getString("deviceKey").equalsIgnoreCase("null"))
                deviceKey = responseObj.getString("deviceKey");
            else
                deviceKey = PreferenceStore.getInstance().getDeviceKey(MyApplication.getInstance());
        }
        catch (JSONException exp) {
            // On a JSON error only RecommendationText is told; status, message and deviceKey keep
            // whatever was set before the failure, so deviceKey can stay empty.
            RecommendationText.registerDescription("SaveAndSubmitResponse", exp.getMessage());
        }
    }
}
