/*
 * Reads an image reply: on success the Base64 text in responseValue is decoded into bytes held by
 * this object, which callers then fetch as a copy.
 */
package com.honeywell.aero.mysoap.api;

import android.util.Base64;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.logging.RecommendationText;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloadResponse extends ResponseModel {
    private byte[] imageBytes = null;

    @Override
    public void parse(JSONObject jsonResponse) {
        try {
            ResponseCode code = ResponseCode.fromCode(jsonResponse.getInt("responseCode"));
            setStatus(code);
            setMessage(jsonResponse.getString("responseMessage"));
            if (getStatus() == ResponseCode.SUCCEED) {
                // responseValue carries the image as Base64 text.
                imageBytes = Base64.decode(jsonResponse.getString("responseValue"), Base64.DEFAULT);
            }
        } catch (JSONException e) {
            RecommendationText.registerDescription("ImageDownloadResponse", e.getMessage());
        }
    }

    /**
     * Returns a clone, so callers can change their array without touching the stored bytes; the
     * field stays null until a successful parse sets it.
     */
    public byte[] getImageBytes(){
        return imageBytes.clone();
    }
}
