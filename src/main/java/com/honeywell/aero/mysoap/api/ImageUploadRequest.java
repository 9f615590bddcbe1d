/*
 * Prepares a POST to the versioned image path. It sends the current sample's kit number as a form
 * parameter and adds a Bearer token when one is stored. The Attachment passed in is kept in a
 * field and handed back through getAttachment.
 */
package com.honeywell.aero.mysoap.api;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the attachment, tagged with the current sample's kit number as sampleKitNo, using method
 * code 1.
 */
public class ImageUploadRequest extends BaseRequest {
    private Attachment attachment;

    public ImageUploadRequest(Attachment attachment, ApiVersion version) {
        this.attachment = attachment;

        Map<String, String> params = new HashMap<>();
        // The kit number is read once at construction, so later changes don't reach this request.
        params.put("sampleKitNo", AppState.currentSample.getSampleKitNo());
        super.setParams(params);

        super.setUrl("https://gateway.example/" + version.toString() + "/portal/mysoap/image");

        super.setMethod(Request.Method.POST);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Unlike the other portal requests here, the headers start from a new empty map instead of
        // the base class's headers, so Authorization is the only header this method supplies.
        Map<String, String> headers = new HashMap<>();
        PreferenceStore pref = PreferenceStore.getInstance();
        String token;

        token  = pref.getAccessToken(MyApplication.getInstance().getApplicationContext());
        if (!token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
