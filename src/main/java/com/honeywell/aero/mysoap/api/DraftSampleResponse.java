/*
 * Turns the draft-sample lookup JSON into a status, a message and a kit state, and on success
 * rebuilds the shared AppState.selectedSample one field at a time. parse reads responseCode and
 * responseMessage first, and only a SUCCEED code goes on to responseValue. There, kitAvailable and
 * the presence of sample decide the kit state that getDraftStatus maps through
 * DraftStatus.fromCode. A present sample is written into a new OilSample held in AppState as it is
 * read, with codes resolved through EngineTypeList, OilCodeList and ProcessStage.
 * onBehalfOfMailIds replaces AppState.onBehalfEmails, and JSON and date errors become a FAILURE
 * status with a fixed message.
 */
package com.honeywell.aero.mysoap.api;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.ModelNumber;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.ProcessStage;
import com.honeywell.aero.mysoap.model.SampleKitInclude;
import com.honeywell.aero.mysoap.model.SampleType;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the draft-sample lookup. On success it replaces AppState.selectedSample as a side effect
 * and records a kit state that getDraftStatus reads.
 */
public class DraftSampleResponse extends ResponseModel {

    /**
     * kitState starts at 0, so on an object that has not reached the kit checks this reports
     * DRAFTED_SAMPLE.
     */
    public DraftStatus getDraftStatus() {
        return DraftStatus.fromCode(kitState);
    }

    // Code resolved by DraftStatus.fromCode
    private int kitState;

    /**
     * Every key read with a get method must exist, because a missing key throws JSONException and
     * ends in the failure branch below.
     */
    @Override
    public void parse(JSONObject response) {

        // The whole raw response is logged before any field is read, so it is recorded even when
        // parsing fails.
        RecommendationText.registerDescription("---------------", response.toString());
        try {
            setStatus(ResponseCode.fromCode(response.getInt("responseCode")));
            setMessage(response.getString("responseMessage"));

            // Any other status leaves kitState and AppState.selectedSample untouched.
            if (this.getStatus() == ResponseCode.SUCCEED) {

                JSONObject responseValue = response.getJSONObject("responseValue");
                RecommendationText.registerDescription("DraftSampleResponse", responseValue.toString());
                // The outcomes are tried in order. kitAvailable true gives 2, which is
                // UNRECOGNIZED_KIT, even if a sample is present. Otherwise a null sample gives 1,
                // which is SUBMITTED_SAMPLE. Otherwise the code is 0, DRAFTED_SAMPLE, and the
                // sample is read. A missing kitAvailable key throws JSONException.
                if (responseValue.getBoolean("kitAvailable")) {
                    kitState = 2;
                    return;
                }

                RecommendationText.registerDescription("DraftSampleResponse", "sample:" + responseValue.isNull("sample"));
                if (responseValue.isNull("sample")) {
                    kitState = 1;
                    return;
                }

                kitState = 0;

                JSONObject sampleObject = responseValue.getJSONObject("sample");


                // The shared sample is replaced before any field is read, so the previous
                // selection is gone even if a later field fails.
                AppState.selectedSample = new OilSample();

                // getString on an array returns its JSON text, so this test only screens out a
                // JSON null or the text "null" before the array is read.
                if (sampleObject.has("sampleImageDetails") && !sampleObject.getString("sampleImageDetails").equalsIgnoreCase("null")) {

                    if (sampleObject.getJSONArray("sampleImageDetails").length() > 0) {
                        JSONArray samplePics = sampleObject.getJSONArray("sampleImageDetails");

                        for (int p = 0; p < samplePics.length(); p++) {
                            // The casts need imageId to have been parsed as an Integer and
                            // imageFileName as a String. Any other type throws ClassCastException,
                            // which neither catch block handles.
                            JSONObject itemObj = (JSONObject) samplePics.get(p);

                            int id = (int) itemObj.get("imageId");
                            String file = (String) itemObj.get("imageFileName");
                            String imageData = itemObj.getString("thumbnail");

                            // Entries with an empty or null thumbnail are skipped, so there can be
                            // fewer attachments than array entries.
                            if (imageData.isEmpty() || imageData.equalsIgnoreCase("null"))
                                continue;

                            byte[] imageArray = Base64.decode(imageData, Base64.DEFAULT);

                            Attachment at = new Attachment(MyApplication.getInstance());
                            at.setIndex(id);
                            at.setName(file);
                            at.setStatus(Attachment.AttachmentStatus.NOT_DOWNLOADED);
                            // BitmapFactory.decodeByteArray returns null when the bytes are not a
                            // decodable image, so the preview can be null.
                            at.setPreview(BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length));

                            AppState.selectedSample.getAttachments().add(at);
                        }
                    }
                }


                // From here on, each field is read with getString, which throws JSONException when
                // the key is absent and returns "null" for a JSON null. The "null" test therefore
                // keeps the new OilSample's default value for null fields.
                String sampleType = sampleObject.getString("sampleType");
                if (!sampleType.equalsIgnoreCase("null")) {

                    // Only "Routine", in any case, maps to Routine. Any other non-null text, such
                    // as "Scheduled", becomes Unscheduled.
                    if (sampleType.equalsIgnoreCase("Routine"))
                        AppState.selectedSample.setSampleType(SampleType.Routine);
                    else
                        AppState.selectedSample.setSampleType(SampleType.Unscheduled);
                }


                String kitNo = sampleObject.getString("sampleKitNo");
                if (!kitNo.equalsIgnoreCase("null")) AppState.selectedSample.setSampleKitNo(kitNo);

                String firstName = sampleObject.getString("firstName");
                if (!firstName.equalsIgnoreCase("null"))
                    AppState.selectedSample.setFirstName(firstName);

                String lastName = sampleObject.getString("lastName");
                if (!lastName.equalsIgnoreCase("null"))
                    AppState.selectedSample.setLastName(lastName);

                String sampleDate = sampleObject.getString("updateDate");
                if (!sampleDate.equalsIgnoreCase("null")) {
                    // The date must be a two-digit day, the full English month name and a
                    // four-digit year. A mismatch throws ParseException and stops parsing here.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                    Date updateDate = sdf.parse(sampleDate);
                    AppState.selectedSample.setUpdateDate(updateDate);
                }

                EngineType selectedEngineType = null;
                String engineTypeKey = sampleObject.getString("engineType");
                if (!engineTypeKey.equalsIgnoreCase("null")) {
                    // The key must be a decimal integer. Other text throws NumberFormatException,
                    // which neither catch block handles.
                    selectedEngineType = EngineTypeList.Companion.findEngineType(MyApplication.getInstance().getBaseContext(), Integer.parseInt(engineTypeKey));
                    AppState.selectedSample.setEngineType(selectedEngineType);
                }


                // Logs the raw engineModel value under an ERROR tag on every sample that reaches
                // this point.
                RecommendationText.registerDescription("ERROR", sampleObject.getString("engineModel"));

                String engineModelKey = sampleObject.getString("engineModel");
                // The model is looked up within the engine type found above, so it is set only
                // when engineType was non-null and the lookup returned a type.
                if ((selectedEngineType != null) && !engineModelKey.equalsIgnoreCase("null")) {
                    ModelNumber modelNumber = EngineTypeList.Companion.findModelNumber(MyApplication.getInstance().getBaseContext(), selectedEngineType, Integer.parseInt(engineModelKey));
                    AppState.selectedSample.setEngineModel(modelNumber);
                }

                String engSerialNumber = sampleObject.getString("engineSerialNum");
                if (!engSerialNumber.equalsIgnoreCase("null"))
                    AppState.selectedSample.setEngineSerialNumber(engSerialNumber);


                String aircraftType = sampleObject.getString("aircraftType");
                if (!aircraftType.equalsIgnoreCase("null"))
                    AppState.selectedSample.setAircraftType(aircraftType);


                String aircraftSerialNum = sampleObject.getString("aircraftSerialNumber");
                if (!aircraftSerialNum.equalsIgnoreCase("null"))
                    AppState.selectedSample.setAircraftSerialNumber(aircraftSerialNum);


                String tailNumber = sampleObject.getString("aircraftTailNumber");
                if (!tailNumber.equalsIgnoreCase("null"))
                    AppState.selectedSample.setAircraftTailNumber(tailNumber);

                String tsn = sampleObject.getString("tsn");
                if (!tsn.equalsIgnoreCase("null"))
                    AppState.selectedSample.setTsn(tsn);

                String tso = sampleObject.getString("tso");
                if (!tso.equalsIgnoreCase("null"))
                    AppState.selectedSample.setTso(tso);

                String labCode = sampleObject.getString("labCode");
                if (!labCode.equalsIgnoreCase("null"))
                    AppState.selectedSample.setLabCode(labCode);

                String csn = sampleObject.getString("csn");
                if (!csn.equalsIgnoreCase("null"))
                    AppState.selectedSample.setCsn(csn);

                // optJSONArray returns null when the key is missing or is not an array, so in that
                // case the list is skipped instead of failing.
                if (sampleObject.optJSONArray("engineOperationalProbs") != null) {


                    JSONArray engineOperationalProbs = sampleObject.getJSONArray("engineOperationalProbs");

                    List<Integer> engineProbs = new ArrayList<>();

                    // Only the id of each problem object is kept. For example, [{id:3},{id:5}]
                    // stores [3, 5].
                    for (int opr = 0; opr < engineOperationalProbs.length(); opr++) {
                        JSONObject itemObj = engineOperationalProbs.getJSONObject(opr);

                        int id = itemObj.getInt("id");
                        engineProbs.add(id);
                    }

                    AppState.selectedSample.setEngineOperationalProbs(engineProbs);
                }


                String engineOperationProbsOthers = sampleObject.getString("engineOperationProbsOthers");
                if (!engineOperationProbsOthers.equalsIgnoreCase("null"))
                    AppState.selectedSample.setEngineOperationProbsOthers(engineOperationProbsOthers);

                // The list holds fixed options, each with a selected flag, and not the raw ids.
                // sampleKitIncludes gives Oil (1), Filter (2) and Debris (8), and specialRequests
                // gives Check Water Content (4) and Check Flash Point (7). Any other id is
                // dropped.
                List<SampleKitInclude> kitItemsList = new ArrayList<>();
                if (sampleObject.optJSONArray("sampleKitIncludes") != null) {
                    JSONArray sampleKitIncludes = sampleObject.getJSONArray("sampleKitIncludes");


                    List<Integer> itemIds = new ArrayList<>();

                    for (int p = 0; p < sampleKitIncludes.length(); p++) {
                        JSONObject itemObj = sampleKitIncludes.getJSONObject(p);
                        itemIds.add(itemObj.getInt("id"));
                    }

                    // For example, sampleKitIncludes [{id:1},{id:8}] yields Oil true, Filter false
                    // and Debris true.
                    SampleKitInclude item = itemIds.contains(1) ? new SampleKitInclude("Oil", 1, true) : new SampleKitInclude("Oil", 1, false);
                    kitItemsList.add(item);

                    item = itemIds.contains(2) ? new SampleKitInclude("Filter", 2, true) : new SampleKitInclude("Filter", 2, false);
                    kitItemsList.add(item);

                    item = itemIds.contains(8) ? new SampleKitInclude("Debris", 8, true) : new SampleKitInclude("Debris", 8, false);
                    kitItemsList.add(item);

                }

                // SPECIAL REQUEST
                if (sampleObject.optJSONArray("specialRequests") != null) {
                    JSONArray specialRequests = sampleObject.getJSONArray("specialRequests");

                    List<Integer> itemIds = new ArrayList<>();

                    for (int p = 0; p < specialRequests.length(); p++) {
                        JSONObject itemObj = specialRequests.getJSONObject(p);
                        itemIds.add(itemObj.getInt("id"));
                    }

                    SampleKitInclude item = itemIds.contains(4) ? new SampleKitInclude("Check Water Content", 4, true) : new SampleKitInclude("Check Water Content", 4, false);
                    kitItemsList.add(item);

                    if (itemIds.contains(7)) {
                        item = new SampleKitInclude("Check Flash Point", 7, true);
                        kitItemsList.add(item);
                    } else {
                        item = new SampleKitInclude("Check Flash Point", 7, false);
                        kitItemsList.add(item);
                    }
                }

                // The list is empty only when both arrays are absent, and then the sample keeps
                // its default kit includes.
                if (kitItemsList != null && kitItemsList.size() > 0)
                    AppState.selectedSample.setSampleKitIncludes(kitItemsList);


                String filterHrs = sampleObject.getString("filterHrs");
                if (!filterHrs.equalsIgnoreCase("null"))
                    AppState.selectedSample.setEngineHoursFilter(filterHrs);


                String oilAdded = sampleObject.getString("oilAdded");
                if (!oilAdded.equalsIgnoreCase("null"))
                    AppState.selectedSample.setOilAdded(oilAdded);


                String oilHrs = sampleObject.getString("oilHrs");
                if (!oilHrs.equalsIgnoreCase("null"))
                    AppState.selectedSample.setOilHours(oilHrs);


                String oilCodeKey = sampleObject.getString("oilCode");
                if (!oilCodeKey.equalsIgnoreCase("null")) {

                    // The oil code list is loaded before findOilCode resolves the integer key.
                    OilCodeList.Companion.loadOilCodeList(MyApplication.getInstance().getBaseContext());

                    AppState.selectedSample.setOilCode(OilCodeList.Companion.findOilCode(MyApplication.getInstance().getBaseContext(), Integer.parseInt(oilCodeKey)));
                }

                String debriSump = sampleObject.getString("debrisSump");
                if (!debriSump.equalsIgnoreCase("null"))
                    AppState.selectedSample.setDebrisSump(debriSump);

                String maintenancePerformed = sampleObject.getString("maintenancePerformed");
                if (!maintenancePerformed.equalsIgnoreCase("null"))
                    AppState.selectedSample.setMaintenancePerformed(maintenancePerformed);

                String processStage = sampleObject.getString("processStage");
                if (!processStage.equalsIgnoreCase("null")) {

                    // processStage must be a decimal integer code, which ProcessStage.lookup
                    // resolves.
                    ProcessStage selectedProcessStage = ProcessStage.lookup.fromCode(Integer.parseInt(processStage));
                    AppState.selectedSample.setProcessStage(selectedProcessStage);
                }

                String replacementRequest = sampleObject.getString("kitReplacementRequest");
                if (!replacementRequest.equalsIgnoreCase("null")) {

                    AppState.selectedSample.setKitReplacementRequest(replacementRequest);


                    // shipToAddrOnFile becomes "Y" only when kitReplacementRequest and
                    // shipToAddrOnFile are both "Y", in any case. Every other combination stores
                    // "N", and both stay unset when kitReplacementRequest is null.
                    if (sampleObject.getString("kitReplacementRequest").equalsIgnoreCase("Y")) {
                        if (!sampleObject.getString("shipToAddrOnFile").equalsIgnoreCase("null") && sampleObject.getString("shipToAddrOnFile").equalsIgnoreCase("Y"))
                            AppState.selectedSample.setShipToAddrOnFile("Y");
                        else AppState.selectedSample.setShipToAddrOnFile("N");
                    } else
                        AppState.selectedSample.setShipToAddrOnFile("N");
                }

                String grounded = sampleObject.getString("aog");
                if (!grounded.equalsIgnoreCase("null"))
                    AppState.selectedSample.setAogRequested(grounded);

                String isOperator = sampleObject.getString("isOperator");
                if (!isOperator.equalsIgnoreCase("null"))
                    AppState.selectedSample.setIsOperator(isOperator);

                String otherComment = sampleObject.getString("otherComments");
                if (!otherComment.equalsIgnoreCase("null"))
                    AppState.selectedSample.setOtherComments(otherComment);

                String operator = sampleObject.getString("operator");
                if (!operator.equalsIgnoreCase("null")) AppState.selectedSample.setOperatorName(operator);

                String courierService = sampleObject.getString("courierService");
                if (!courierService.equalsIgnoreCase("null"))
                    AppState.selectedSample.setCourierService(courierService);

                String trackingNumber = sampleObject.getString("trackingNumber");
                if (!trackingNumber.equalsIgnoreCase("null"))
                    AppState.selectedSample.setTrackingNumber(trackingNumber);

                // The "id" values from onBehalfOfMailIds replace AppState.onBehalfEmails.
                if (!sampleObject.getString("onBehalfOfMailIds").equalsIgnoreCase("null")) {

                    // getJSONArray throws JSONException if the non-null value is not an array.
                    JSONArray onBehalfOfMailIds = sampleObject.getJSONArray("onBehalfOfMailIds");
                    ArrayList<String> mailIds = new ArrayList<>();
                    for (int m = 0; m < onBehalfOfMailIds.length(); m++) {
                        JSONObject itemObj = onBehalfOfMailIds.getJSONObject(m);
                        mailIds.add(itemObj.getString("id"));
                    }

                    // The global list is replaced even when the array is empty, while a null value
                    // keeps the previous list.
                    AppState.onBehalfEmails = mailIds;
                }

                // The sample date is stored as text, unlike updateDate, which is parsed into a
                // Date above.
                String sampleDateText = sampleObject.getString("sampleDate");
                if (!sampleDateText.equalsIgnoreCase("null"))
                    AppState.selectedSample.setSampleDate(sampleDateText);


                // spareEquipment may be absent, and a missing or null value defaults to "N"
                // instead of failing.
                if (sampleObject.has("spareEquipment") && !sampleObject.getString("spareEquipment").equalsIgnoreCase("null")) {
                    AppState.selectedSample.setSpareEquipment(sampleObject.getString("spareEquipment"));
                } else
                    AppState.selectedSample.setSpareEquipment("N");

                // shippingDetails and its address must both be objects. A missing or null one
                // throws JSONException after every earlier field has already been stored.
                JSONObject shippingDetails = sampleObject.getJSONObject("shippingDetails");
                JSONObject shipAddress = shippingDetails.getJSONObject("address");

                String company = shipAddress.getString("company");
                if (!company.equalsIgnoreCase("null")) AppState.selectedSample.setShippingCompany(company);

                String address1 = shipAddress.getString("addrLine1Txt");
                if (!address1.equalsIgnoreCase("null")) AppState.selectedSample.setShippingAddress1(address1);

                String address2 = shipAddress.getString("addrLine2Txt");
                if (!address2.equalsIgnoreCase("null")) AppState.selectedSample.setShippingAddress2(address2);

                String city = shipAddress.getString("cityNm");
                if (!city.equalsIgnoreCase("null")) AppState.selectedSample.setShippingCity(city);

                String zipCode = shipAddress.getString("zipCd");
                if (!zipCode.equalsIgnoreCase("null"))
                    AppState.selectedSample.setShippingPostalCode(zipCode);

                String state = shipAddress.getString("stateNm");
                if (!state.equalsIgnoreCase("null")) AppState.selectedSample.setShippingState(state);

                String country = shipAddress.getString("country");
                if (!country.equalsIgnoreCase("null"))
                    AppState.selectedSample.setShippingCountry(country);
            }

        } catch (JSONException e) {
            // Both failures are reported as a failure. selectedSample keeps whatever was set
            // before the failure, and kitState keeps its last value.
            RecommendationText.registerDescription("DraftSampleResponse", e.getMessage());
            setStatus(ResponseCode.FAILURE);
            setMessage("Parsing error! Please try again after some time!!");
        } catch (ParseException e) {
            RecommendationText.registerDescription("DraftSampleResponse", e.getMessage());
            setStatus(ResponseCode.FAILURE);
            setMessage("Parsing error! Please try again after some time!!");
        }


    }
}
