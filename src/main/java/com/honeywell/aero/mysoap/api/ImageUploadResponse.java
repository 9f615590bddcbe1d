/*
 * Reads only the status and message of an upload reply; no payload is parsed, so callers check
 * getStatus for the outcome. A JSON error is logged and leaves the status as it was.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.logging.RecommendationText;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadResponse extends ResponseModel {
    @Override
    public void parse(JSONObject jsonResponse) {
        try {
            ResponseCode code = ResponseCode.fromCode(jsonResponse.getInt("responseCode"));
            setStatus(code);
            setMessage(jsonResponse.getString("responseMessage"));
        } catch (JSONException e) {
            RecommendationText.registerDescription("ImageUploadResponse", e.getMessage());
        }
    }
}
