/*
 * Parses the oil code list and saves it through OilCodeList.save instead of handing it to callers
 * with setData. Each entry's name and numeric code become an OilCode in reply order, and the list
 * keeps the reply's version. Unlike the other parsers here, a JSON error sets the status to
 * FAILURE with a retry message, so callers see a failure even when the server reported success.
 */
package com.honeywell.aero.mysoap.api;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.OilCode;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilCodesResponse extends ResponseModel {
    @Override
    public void parse(JSONObject jsonResponse) {
        try {
            ResponseCode code = ResponseCode.fromCode(jsonResponse.getInt("responseCode"));
            setStatus(code);
            setMessage(jsonResponse.getString("responseMessage"));

            if (getStatus() == ResponseCode.SUCCEED) {
                JSONObject dataObj = jsonResponse.getJSONObject("responseValue");
                List<OilCode> oilCodesList = new ArrayList<OilCode>();
                int version = dataObj.getInt("version");

                JSONArray oilCodesArr = dataObj.getJSONArray("oilCodes");
                for (int i = 0; i < oilCodesArr.length(); i++) {
                    // Writes one log line per entry index.
                    RecommendationText.registerDescription("OilCodesResponse", "Oil Codes is " + i);
                    JSONObject oilObj = oilCodesArr.getJSONObject(i);
                    String oilName = oilObj.getString("name");
                    // The code is read as an int, so a non-numeric code throws and fails the whole
                    // parse.
                    int oilCode = oilObj.getInt("code");
                    oilCodesList.add(new OilCode(oilCode, oilName));
                }
                OilCodeList codes = new OilCodeList(oilCodesList, version);
                // Saved only after every entry parsed. One bad entry throws before this line, so
                // nothing is saved and a failure is reported.
                codes.save(MyApplication.getInstance().getApplicationContext());
            }
        } catch (JSONException e) {
            RecommendationText.registerDescription("OilCodesResponse", e.getMessage());
            setStatus(ResponseCode.FAILURE);
            setMessage("Parsing error! Please try again after some time!!");
        }
    }
}
