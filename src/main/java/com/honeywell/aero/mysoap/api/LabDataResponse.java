/*
 * Builds a versioned LabLocationList from the lab-locations reply. A lab is kept only when both
 * latitude and longitude are present as text that is neither empty nor "null". Its coordinates are
 * parsed as doubles, and its other fields fill a thirteen-slot string array that goes to the
 * LabLocation constructor. Fields whose text is "null" leave their slot empty. A JSON error is
 * logged and no list is stored.
 */
package com.honeywell.aero.mysoap.api;

import java.util.ArrayList;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.LabLocation;
import com.honeywell.aero.mysoap.model.LabLocationList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabDataResponse extends ResponseModel {
    @Override
    public void parse(JSONObject jsonResponse) {
        try {
            ResponseCode code = ResponseCode.fromCode(jsonResponse.getInt("responseCode"));
            setStatus(code);
            setMessage(jsonResponse.getString("responseMessage"));
            if (getStatus() == ResponseCode.SUCCEED) {
                JSONObject dataObj = jsonResponse.getJSONObject("responseValue");
                ArrayList<LabLocation> locationList = new ArrayList<LabLocation>();
                int version = dataObj.getInt("version");

                JSONArray labLocationsArr = dataObj.getJSONArray("labLocations");

                for (int i = 0; i < labLocationsArr.length(); i++) {

                    // Logs the index of each entry, so a long reply writes one log line per lab.
                    RecommendationText.registerDescription("LabDataResponse", "index value is: " + i );
                    /* get individual lab */
                    JSONObject labLocation = labLocationsArr.getJSONObject(i);
                    String labCode = "";
                    String labName = "";
                    // Slot layout: 0 is the lab code, 1 the lab name, 2 to 9 hold the two address
                    // lines, city, state, zip code, region, country code and country name, 10 the
                    // email, 11 the fax and 12 the phone number. Each slot defaults to an empty
                    // string.
                    String props[] = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
                    double locationX = 0;
                    double locationY = 0;
                    String lat = "";
                    String lon = "";

                    // A lab without a usable latitude or longitude is dropped, not added with zero
                    // coordinates; for example, latitude "null" skips the whole entry. A missing
                    // key throws and ends the parse.
                    if (!labLocation.getString("latitude").isEmpty() && !labLocation.getString("latitude").equalsIgnoreCase("null")
                            && !labLocation.getString("longitude").isEmpty() && !labLocation.getString("longitude").equalsIgnoreCase("null")) {

                        lat = labLocation.getString("latitude");
                        lon = labLocation.getString("longitude");

                        // locationX comes from latitude and locationY from longitude; text such as
                        // "12.5" becomes 12.5.
                        locationX = Double.parseDouble(lat);
                        locationY = Double.parseDouble(lon);

                        labCode = labLocation.getString("labCode");
                        labName = labLocation.getString("labName");

                        // The "null" comparison ignores case, so "NULL" is also treated as absent.
                        if (!labLocation.getString("email").equalsIgnoreCase("null")) {
                            props[10] = labLocation.getString("email");
                        }

                        if (!labLocation.getString("fax").equalsIgnoreCase("null")) {
                            props[11] = labLocation.getString("fax");
                        }

                        if (!labLocation.getString("phoneNumber").equalsIgnoreCase("null")) {
                            props[12] = labLocation.getString("phoneNumber");
                        }
                        JSONObject addrObj = null;

                        // labAddress is first read as text to test it for "null", and only then
                        // read as an object; each address field gets the same "null" test.
                        if (!labLocation.getString("labAddress").equalsIgnoreCase("null")) {

                            addrObj = labLocation.getJSONObject("labAddress");

                            if (!addrObj.getString("addressLine1").equalsIgnoreCase("null")) {
                                props[2] = addrObj.getString("addressLine1");
                            }

                            if (!addrObj.getString("addressLine2").equalsIgnoreCase("null")) {
                                props[3] = addrObj.getString("addressLine2");
                            }

                            if (!addrObj.getString("city").equalsIgnoreCase("null")) {
                                props[4] = addrObj.getString("city");
                            }

                            if (!addrObj.getString("state").equalsIgnoreCase("null")) {
                                props[5] = addrObj.getString("state");
                            }

                            if (!addrObj.getString("zipCode").equalsIgnoreCase("null")) {
                                props[6] = addrObj.getString("zipCode");
                            }

                            if (!addrObj.getString("region").equalsIgnoreCase("null")) {
                                props[7] = addrObj.getString("region");
                            }

                            if (!addrObj.getString("countryCode").equalsIgnoreCase("null")) {
                                props[8] = addrObj.getString("countryCode");
                            }

                            if (!addrObj.getString("countryName").equalsIgnoreCase("null")) {
                                props[9] = addrObj.getString("countryName");
                            }
                        }

                        // Code and name fill slots 0 and 1; an empty value leaves the slot at its
                        // empty default.
                        if (!labCode.isEmpty()) {
                            props[0] = labCode;
                        }

                        if (!labName.isEmpty()) {
                            props[1] = labName;
                        }
                        locationList.add(new LabLocation(locationX, locationY, props));
                    }
                }
                // Labs go in reply order, minus the dropped ones, and the reply's version travels
                // with the list.
                LabLocationList labLocations = new LabLocationList(locationList, version);
                setData(labLocations);
            }

        } catch (JSONException e) {
            RecommendationText.registerDescription("LabDataResponse", e.getMessage());
        }
    }
}
