/*
 * Reads an mspStatus reply and writes the result straight into the shared AppState.engineDetails
 * instead of storing it as response data, so the change reaches anything holding that object.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;

import org.json.JSONException;
import org.json.JSONObject;

public class MspStatusResponse extends ResponseModel {
    @Override
    public void parse(JSONObject jsonResponse) {
        RecommendationText.registerDescription("Network Service: ", jsonResponse.toString());
        try {
            ResponseCode code = ResponseCode.fromCode(jsonResponse.getInt("responseCode"));
            setStatus(code);
            setMessage(jsonResponse.getString("responseMessage"));
            // Tests the local code, which is the value setStatus just received. On success the
            // server's text is stored unchanged, with no check against known values.
            if (code == ResponseCode.SUCCEED) {
                JSONObject dataObj = jsonResponse.getJSONObject("responseValue");
                String mspStatusStr = dataObj.getString("mspStatus");
                AppState.engineDetails.setMspStatus(mspStatusStr);
            } else {
                // Any status other than SUCCEED resets the mspStatus to "UNKNOWN". A JSON error in
                // the SUCCEED branch leaves the old value in place.
                AppState.engineDetails.setMspStatus("UNKNOWN");
            }
        } catch (JSONException e) {
            RecommendationText.registerDescription("MSPResponse", e.getMessage());
        }
    }
}
