/*
 * Parses a reply that holds lab comments and the recommendation text and its source, storing each
 * in a string field that its getter returns. The fields start empty. On a failed status, or a JSON
 * error, callers get empty strings for any field not yet filled.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.logging.RecommendationText;

import org.json.JSONException;
import org.json.JSONObject;

public class LabCommentResponse extends ResponseModel {
    private String labComments = "";
    private String rcmdProvidedByUser="";
    private String rcmdText = "";

    public String getLabComments() {
        return labComments;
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
                RecommendationText.registerDescription("DraftSampleResponse", dataObj.toString());

                // The three keys are read in order; a missing key throws and leaves the later
                // fields at their previous values.
                String labCommentsText = dataObj.getString("labComments");
                if (labCommentsText != null) {
                    labComments = labCommentsText;
                }

                String rcmdProvidedByUserText = dataObj.getString("rcmdProvidedByUser");
                if (rcmdProvidedByUserText != null) {
                    rcmdProvidedByUser = rcmdProvidedByUserText;
                }

                String rcmdTextText = dataObj.getString("rcmdText");
                if (rcmdTextText != null) {
                    rcmdText = rcmdTextText;
                }
            }

        } catch (JSONException e) {
            RecommendationText.registerDescription("LabCommentResponse", e.getMessage());
        }
    }

    public String getRcmdProvidedByUser() {
        return rcmdProvidedByUser;
    }

    public String getRcmdText() {
        return rcmdText;
    }
}
