/*
 * Parses a reply that carries a kit number: on success the kitNo inside responseValue is stored
 * for getKitNo. Both the raw reply and the payload are logged.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.logging.RecommendationText;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyKitResponse extends ResponseModel {
    /**
     * On a fresh instance this stays null until a successful parse reads kitNo, so a failed status
     * or a JSON error gives null from getKitNo.
     */
    private String kitNo;

    public String getKitNo() {
        return kitNo;
    }
    @Override
    public void parse(JSONObject jsonResponse) {
        RecommendationText.registerDescription("---------------", jsonResponse.toString());
        try {
            ResponseCode code = ResponseCode.fromCode(jsonResponse.getInt("responseCode"));
            setStatus(code);
            setMessage(jsonResponse.getString("responseMessage"));

            if (getStatus() == ResponseCode.SUCCEED) {
                JSONObject dataObj = jsonResponse.getJSONObject("responseValue");
                RecommendationText.registerDescription("LegacyKitResponse", dataObj.toString());

                kitNo = dataObj.getString("kitNo");
            }

        } catch (JSONException e) {
            RecommendationText.registerDescription("LegacyKitResponse", e.getMessage());
        }
    }
}
