/*
 * Parses the server's sample-list reply into shared AppState lists. parse sets status and message
 * from responseCode and responseMessage, and only on success reads three version numbers and the
 * samples array. Each array entry becomes an OilSample, which is filed as draft or submitted and
 * split again by whether its origin is Device; the four resulting lists are then sorted. JSON or
 * date errors turn the status into FAILURE with a fixed message.
 */
package com.honeywell.aero.mysoap.api;

import android.text.TextUtils;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.ProcessStage;
import com.honeywell.aero.mysoap.model.SampleType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleListResponse extends ResponseModel {

    @Override
    public void parse(JSONObject response) {
        // The whole raw reply goes to RecommendationText.registerDescription before any field is
        // read.
        RecommendationText.registerDescription("---------------", response.toString());
        try {
                // A missing responseCode or responseMessage throws JSONException and ends in the
                // FAILURE branch below.
                setStatus(ResponseCode.fromCode(response.getInt("responseCode")));
                setMessage(response.getString("responseMessage"));

            // For any status other than SUCCEED the AppState lists are left as they were.
            if (getStatus() == ResponseCode.SUCCEED) {
                JSONObject obj = response.getJSONObject("responseValue");
                // These versions are stored before any sample is read, so they keep their new
                // values even if a later sample fails to parse.
                AppState.equipmentHierarchyVersion = obj.getInt("equipmentHierarchyVersion");
                AppState.oilCodesVersion = obj.getInt("oilCodesVersion");
                AppState.labLocationsVersion = obj.getInt("labLocationsVersion");
                JSONArray data = obj.getJSONArray("samples");

                // Only one old list is cleared: pendingSamples when it exists, otherwise
                // draftSamples; clearing in place also empties it for any other code still holding
                // that same list object.
                if(null!=AppState.pendingSamples){
                    List<OilSample> sample = AppState.pendingSamples;
                    sample.clear();
                }else if(null!=AppState.draftSamples) {
                    List<OilSample> sample = AppState.draftSamples;
                    sample.clear();
                }
                // Fresh lists are made for every reply, so an empty array empties the earlier
                // lists.
                    AppState.pendingSamples = new ArrayList<OilSample>();
                    AppState.orgSubmittedSamples = new ArrayList<OilSample>();
                    AppState.ownSubmittedSamples = new ArrayList<OilSample>();
                    AppState.draftSamples = new ArrayList<OilSample>();
                    AppState.orgDraftSamples = new ArrayList<OilSample>();
                    AppState.ownDraftSamples = new ArrayList<OilSample>();

                    for (int i=0;i<data.length();i++) {
                        JSONObject d = data.getJSONObject(i);
                        String engineSerialNo = d.getString("engineSerialNo");
                        String stringDate = d.getString("updateDate");
                        int processStage = d.getInt("processStage");
                        String sampleType = d.getString("sampleType");
                        // updateDate must match "dd MMMM yyyy" with English month names; a mismatch
                        // throws ParseException and stops the whole parse.
                        DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                        String firstName = d.getString("firstName");
                        String lastName = d.getString("lastName");

                        OilSample sample = new OilSample();
                        sample.setUpdateDate(formatter.parse(stringDate));
                        // Unrecognised stage codes map to Unknown, which is not Draft, so such
                        // samples are filed as submitted.
                        sample.setProcessStage(ProcessStage.lookup.fromCode(processStage));
                        sample.setSampleType(SampleType.Companion.fromName(sampleType));
                        sample.setFirstName(firstName);
                        sample.setLastName(lastName);
                        sample.setEngineSerialNumber(engineSerialNo);

                        sample.setSampleOrigin(d.getString("sampleOrigin"));
                        // org.json's getString throws on a missing key rather than returning null,
                        // so only an empty sampleId reaches the else branch.
                        if(d.getString("sampleId")!=null && !TextUtils.isEmpty(d.getString("sampleId"))){
                            sample.setSampleId(d.getString("sampleId"));
                        }else{
                            sample.setSampleId("");
                        }
                        String kitNo=d.getString("sampleKitNo");
                        // A JSON null arrives as the text "null", so it is matched
                        // case-insensitively and, like an empty value, stored as "N/A"; e.g.
                        // "NULL" gives "N/A".
                        if(kitNo==null ||TextUtils.isEmpty(kitNo) || d.getString("sampleKitNo").equalsIgnoreCase("null")){
                            kitNo="N/A";
                        }
                            sample.setSampleKitNo(kitNo);
                        // A missing recommendation key throws; a present value is replaced by what
                        // RecommendationText.getDescription returns for it.
                        if(d.getString("recommendation")!=null){
                            sample.setRecommendation(RecommendationText.getDescription(d.getString("recommendation")));
                        }

                        // Draft samples go to orgDraftSamples and all others to orgSubmittedSamples;
                        // those with origin "Device" in any case are also added to ownDraftSamples
                        // or ownSubmittedSamples, so one sample can sit in two lists.
                        if(sample.getProcessStage() == ProcessStage.Draft) {
                            if(sample.getSampleOrigin().equalsIgnoreCase("Device"))
                                AppState.ownDraftSamples.add(sample);
                            AppState.orgDraftSamples.add(sample);
                        } else {
                            if(sample.getSampleOrigin().equalsIgnoreCase("Device"))
                                AppState.ownSubmittedSamples.add(sample);
                            AppState.orgSubmittedSamples.add(sample);
                        }
                    }

                // Sorting uses OilSample's natural order.
                if(AppState.ownDraftSamples!=null) {
                    Collections.sort(AppState.ownDraftSamples);
                }
                if(AppState.orgDraftSamples!=null) {
                    Collections.sort(AppState.orgDraftSamples);
                }
                if(AppState.ownSubmittedSamples!=null) {
                    Collections.sort(AppState.ownSubmittedSamples);
                }
                if(AppState.orgSubmittedSamples!=null) {
                    Collections.sort(AppState.orgSubmittedSamples);
                }

            }
        }
        catch (JSONException jsonErr) {
            // A bad field or date abandons the rest of the array and reports a failure; samples
            // already added stay in the lists, unsorted.
            RecommendationText.registerDescription("SampleListResponse", jsonErr.getMessage());
            // The user sees fixed text; the exception detail goes only to RecommendationText.
            setStatus(ResponseCode.FAILURE);
            setMessage("Parsing error! Please try again after some time!!");
        }
        catch (ParseException except) {
            // A ParseException from an updateDate mismatch is handled the same way as a JSON
            // error.
            RecommendationText.registerDescription("SampleListResponse", except.getMessage());
            setStatus(ResponseCode.FAILURE);
            setMessage("Parsing error! Please try again after some time!!");
        }
    }
}
