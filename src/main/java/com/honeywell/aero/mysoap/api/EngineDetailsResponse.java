/*
 * Parses the engine-details reply and sets its status and message. On success it builds a
 * BasicEngineDetails from the serial-number flag, the previous sample date and recommendation
 * code, and the tsn and tso values. It then marks the sample-kit checks that the server lists as
 * included. A JSON error is logged and stops parsing at that point, leaving in place whatever was
 * already set.
 */
package com.honeywell.aero.mysoap.api;

import java.util.List;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.BasicEngineDetails;
import com.honeywell.aero.mysoap.model.SampleKitInclude;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineDetailsResponse extends ResponseModel {
    @Override
    public void parse(JSONObject jsonResponse) {
        // The whole raw reply is logged before any field is read.
        RecommendationText.registerDescription("---------------", jsonResponse.toString());
        try {
            ResponseCode code = ResponseCode.fromCode(jsonResponse.getInt("responseCode"));
            setStatus(code);
            setMessage(jsonResponse.getString("responseMessage"));
            if (getStatus() == ResponseCode.SUCCEED) {
                JSONObject dataObj = jsonResponse.getJSONObject("responseValue");

                boolean validSerialNumber;
                validSerialNumber = dataObj.getBoolean("validSerialNumber");
                String previousSampleDate = dataObj.getString("previousSampleReceivedDate");
                String previousRecommendationCode = dataObj.getString("previousSampleRcmdCd");
                int tsn = dataObj.getInt("tsn");
                int tso = dataObj.getInt("tso");
                boolean tsoApplicable = dataObj.getBoolean("tsoApplicable");

                // The argument order differs from the read order: tso and tsoApplicable come
                // before tsn, and the empty string fills one constructor slot.
                BasicEngineDetails basicEngineDetails = new BasicEngineDetails(validSerialNumber, tso, tsoApplicable, tsn, previousSampleDate, "", previousRecommendationCode);

                setData(basicEngineDetails);

                /* take care of user selected soap analysis checks */
                JSONArray soapAnalysis = dataObj.getJSONArray("soapAnalysis");
                for (int i = 0; i < soapAnalysis.length(); i++) {
                    JSONObject check = soapAnalysis.getJSONObject(i);
                    // The checks list comes from the object just stored by setData, so the flags
                    // set here change that stored object in place.
                    List<SampleKitInclude> checks = ((BasicEngineDetails) getData()).getChecks();

                    int id = check.getInt("id");

                    // indexOf compares with equals, so a match depends on how SampleKitInclude
                    // compares an instance built from only the id; ids not found in the list are
                    // ignored.
                    int position = checks.indexOf(new SampleKitInclude(id));
                    if (position != -1 && position < checks.size()) {
                        checks.get(position).setIncluded(true);
                    }
                }
            }
        } catch (JSONException e) {
            RecommendationText.registerDescription("EngineDetailsResponse", e.getMessage());
        }
    }
}
