/*
 * Builds the authenticated POST form that sends the current sample in a given SubmitMode. The
 * constructor reads AppState.currentSample field by field. Most optional values are added only
 * when non-empty, and some numbers only when positive. It then adds the user's profile, the device
 * key, kit-replacement and shipping details, and the indexes of deleted attachments, which are
 * then removed from the sample's deleted list. getHeaders adds the stored bearer token.
 */
package com.honeywell.aero.mysoap.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.BaseRequest;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.model.SampleKitInclude;
import com.honeywell.aero.mysoap.ui.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the submit form from AppState.currentSample, the user's profile and the device key.
 */
public class SampleSubmitRequest extends BaseRequest {

    /**
     * The path segment comes from ApiVersion.V2 and the query from mode.name() followed by a fixed
     * version=V2, whatever version is passed in.
     */
    public SampleSubmitRequest(SubmitMode mode, String deviceKey, ApiVersion version) {
        super.setUrl(String.format(
                "https://api.portal.example/%s/portal/mysoap/mySoapSample?operation=%s",
                ApiVersion.V2, mode.name()) + "&version=V2");
        super.setMethod(Request.Method.POST);

        Map<String, String> params = new HashMap<>();

        // AppState.currentSample must be set; it is read throughout and its image list is changed
        // at the end.
        OilSample sample = AppState.currentSample;

        // sampleKitNo and engineType are always put, even when empty; most other sample fields
        // below are optional.
        params.put("sampleKitNo", sample.getSampleKitNo());
        if (null != sample.getSampleType()) {
            params.put("sampleType", sample.getSampleType().name());
        }

        String serialNumber = sample.getEngineSerialNumber();

        // For any engine type code other than 1066, a serial number starting with P or p is sent
        // without that first letter, e.g. "P12345" becomes "12345"; type 1066 keeps it as typed.
        if (sample.getEngineType().getTypeCode().intValue() != 1066 && (serialNumber.startsWith("P") || serialNumber.startsWith("p"))) {
            RecommendationText.registerDescription("ss", serialNumber.substring(1));
            params.put("engineSerialNum", serialNumber.substring(1));
        } else {
            params.put("engineSerialNum", sample.getEngineSerialNumber());
        }

        // getEngineType() must be non-null here and above, since its type code is read without a
        // check.
        params.put("engineType", sample.getEngineType().getTypeCode().toString());

        // A null engine model or a model number of -1 is left out.
        if (null != sample.getEngineModel() && sample.getEngineModel().getNumber() != -1) {
            params.put("engineModel", "" + sample.getEngineModel().getNumber());
        }
        if (!TextUtils.isEmpty(sample.getAircraftSerialNumber())) {
            params.put("aircraftSerialNumber", sample.getAircraftSerialNumber());
        }
        if (!TextUtils.isEmpty(sample.getAircraftTailNumber())) {
            params.put("aircraftTailNumber", sample.getAircraftTailNumber());
        }
        if (!TextUtils.isEmpty(sample.getAircraftType())) {
            params.put("aircraftType", sample.getAircraftType());
        }

        // TSN and TSO are parsed as doubles and sent only when greater than zero, in Java's double
        // text form, e.g. "120" is sent as "120.0"; text that is not a number throws
        // NumberFormatException out of the constructor.
        if (!TextUtils.isEmpty(sample.getTsn())) {
            double tsn = Double.parseDouble(AppState.currentSample.getTsn());
            if (tsn > 0) {
                params.put("tsn", "" + tsn);
            }
        }

        if (!TextUtils.isEmpty(sample.getTso())) {
            double tso = Double.parseDouble(AppState.currentSample.getTso());
            if (tso > 0) {
                params.put("tso", "" + tso);
            }
        }

        // CSN is parsed the same way but sent even when zero or negative.
        if (!TextUtils.isEmpty(sample.getCsn())) {
            double csn = Double.parseDouble(AppState.currentSample.getCsn());
            params.put("csn", "" + csn);
        }
        if (!TextUtils.isEmpty(sample.getLabCode())) {
            params.put("labCode", sample.getLabCode());
        }
        // Operational problem codes are joined with commas, e.g. a list of 2 and 6 gives "2,6".
        if (sample.getEngineOperationalProbs() != null && sample.getEngineOperationalProbs().size() > 0) {
            params.put("engineOperationalProbs", TextUtils.join(",", sample.getEngineOperationalProbs()));
        }
        // The free-text other problem is sent only when code 6 is among the selected problems and
        // the text is not empty.
        if (sample.getEngineOperationalProbs() != null && sample.getEngineOperationalProbs().size() > 0
                && sample.getEngineOperationalProbs().contains(6)) {
            if (!TextUtils.isEmpty(sample.getEngineOperationProbsOthers())) {
                params.put("engineOperationProbsOthers", sample.getEngineOperationProbsOthers());
            }
        }
        // Each included kit item numbered 1, 2 or 8 goes into sampleKitIncludes and adds its own
        // fields: oil details for 1, filter hours for 2 and debris sump for 8. Any other included
        // number counts as a special request.
        if (sample.getSampleKitIncludes() != null) {
            List<Integer> listIncludes = new ArrayList<Integer>();
            List<Integer> listSpecials = null;
            for (SampleKitInclude e : sample.getSampleKitIncludes()) {
                if (e.getIncluded()) {
                    if (e.getNumber() == 1) {
                        listIncludes.add(e.getNumber());
                        if (!TextUtils.isEmpty(sample.getOilAdded())) {
                            params.put("oilAdded", sample.getOilAdded());
                        }
                        // An oil code of -1 is not sent.
                        if (null != sample.getOilCode() && sample.getOilCode().getCode() != -1)
                            params.put("oilCode", "" + sample.getOilCode().getCode());
                        if (!TextUtils.isEmpty(sample.getOilHours())) {
                            params.put("oilHrs", sample.getOilHours());
                        }
                    } else if (e.getNumber() == 2) {
                        listIncludes.add(e.getNumber());
                        if (!TextUtils.isEmpty(sample.getEngineHoursFilter())) {
                            params.put("filterHrs", sample.getEngineHoursFilter());
                        }
                    } else if (e.getNumber() == 8) {
                        listIncludes.add(e.getNumber());
                        if (!TextUtils.isEmpty(sample.getDebrisSump())) {
                            params.put("debrisSump", sample.getDebrisSump());
                        }
                    } else {
                        if (listSpecials == null)
                            listSpecials = new ArrayList<>();
                        listSpecials.add(e.getNumber());
                    }
                }
            }

            // Special requests are sent only when item 1 is also included; e.g. included items 1,
            // 2 and 5 give sampleKitIncludes "1,2" and specialRequests "5", while items 2 and 5
            // alone send only sampleKitIncludes "2".
            if (listSpecials != null && listIncludes.contains(1)) {
                params.put("specialRequests", TextUtils.join(",", listSpecials));
            }
            // sampleKitIncludes is put whenever the include list exists, as an empty string when
            // nothing is included.
            params.put("sampleKitIncludes", TextUtils.join(",", listIncludes));
        }

        if (!TextUtils.isEmpty(sample.getMaintenancePerformed())) {
            params.put("maintenancePerformed", sample.getMaintenancePerformed());
        }


        // isOperator "N" sends the operator name typed on the sample and "Y" sends the profile's
        // company instead; null or any other value sends neither field.
        if(null!=sample.getIsOperator() && sample.getIsOperator().equalsIgnoreCase("N")) {
            params.put("isOperator", sample.getIsOperator());
            params.put("operator", sample.getOperatorName());
        } else if(null!=sample.getIsOperator() && sample.getIsOperator().equalsIgnoreCase("Y")) {
            params.put("isOperator", sample.getIsOperator());
            params.put("operator", Profile.Companion.getInstance().getCompanyName());
        }

        if (!TextUtils.isEmpty(sample.getOnBehalfOfMailIds())) {
            params.put("onBehalfOfMailIds", sample.getOnBehalfOfMailIds());
        }

        if (null!=sample.getCourierService() && !sample.getCourierService().isEmpty())
            params.put("courierService", sample.getCourierService());

        if (null!=sample.getTrackingNumber() && !sample.getTrackingNumber().isEmpty())
            params.put("trackingNumber", sample.getTrackingNumber());

        // Profile fields are put as the profile returns them, with no empty checks.
        params.put("company", Profile.Companion.getInstance().getCompanyName());
        params.put("firstName", Profile.Companion.getInstance().getFirstName());
        params.put("lastName", Profile.Companion.getInstance().getLastName());
        params.put("middleName", Profile.Companion.getInstance().getMiddleName());
        params.put("addrLine1Txt", Profile.Companion.getInstance().getAddress1());
        params.put("addrLine2Txt", Profile.Companion.getInstance().getAddress2());
        params.put("stateNm", Profile.Companion.getInstance().getState());
        params.put("cityNm", Profile.Companion.getInstance().getCity());
        params.put("zipCd", Profile.Companion.getInstance().getPostalCode());
        params.put("country", Profile.Companion.getInstance().getCountry());
        params.put("faxNum", Profile.Companion.getInstance().getFaxNo());
        params.put("phoneNum", Profile.Companion.getInstance().getMobileNo());
        params.put("emailId", Profile.Companion.getInstance().getEmailId());
        params.put("deviceKey", deviceKey);

        if (!TextUtils.isEmpty(sample.getSampleDate())) {
            params.put("sampleDate", sample.getSampleDate());
        }

        // With a kit replacement, shipToAddrOnFile defaults to "Y" when unset. A separate shipping
        // address is sent only for "N" when the sample needs shipping, and each line only if
        // non-empty. Without a replacement both flags are sent as "N".
        if(null!=sample.getKitReplacementRequest() && sample.getKitReplacementRequest().equalsIgnoreCase("Y")){
            params.put("kitReplacementRequest","Y");
            params.put("shipToAddrOnFile", TextUtils.isEmpty(AppState.currentSample.getShipToAddrOnFile())?"Y": AppState.currentSample.getShipToAddrOnFile());
            if(null!=AppState.currentSample.getShipToAddrOnFile() && AppState.currentSample.getShipToAddrOnFile().equalsIgnoreCase("N")) {
                if(AppState.currentSample.isShippingRequired()) {
                    if (!TextUtils.isEmpty(sample.getShippingCompany())) {
                        // Shipping fields are sent under dotted shippingDetails.address keys.
                        params.put("shippingDetails.address.company", sample.getShippingCompany());
                    }
                    if (!TextUtils.isEmpty(sample.getShippingAddress1())) {
                        params.put("shippingDetails.address.addrLine1Txt", sample.getShippingAddress1());
                    }
                    if (!TextUtils.isEmpty(sample.getShippingAddress2())) {
                        params.put("shippingDetails.address.addrLine2Txt", sample.getShippingAddress2());
                    }
                    if (!TextUtils.isEmpty(sample.getShippingCity())) {
                        params.put("shippingDetails.address.cityNm", sample.getShippingCity());
                    }

                    if (!TextUtils.isEmpty(sample.getShippingPostalCode())) {
                        params.put("shippingDetails.address.zipCd", sample.getShippingPostalCode());
                    }

                    if (!TextUtils.isEmpty(sample.getShippingState())) {
                        params.put("shippingDetails.address.stateNm", sample.getShippingState());
                    }

                    if (!TextUtils.isEmpty(sample.getShippingCountry())) {
                        params.put("shippingDetails.address.country", sample.getShippingCountry());
                    }
                }
            }

        } else {
            params.put("kitReplacementRequest","N");
            params.put("shipToAddrOnFile","N");
        }

        // aog is always sent: "Y" only for a case-insensitive "Y", otherwise "N", including when
        // null.
        params.put("aog",(null!=sample.getAogRequested() && sample.getAogRequested().equalsIgnoreCase("Y"))?"Y":"N");

        if (sample.getOtherComments() != null && !TextUtils.isEmpty(sample.getOtherComments())) {
            params.put("otherComments", sample.getOtherComments());
        }
        if (sample.getSpareEquipment() != null && !TextUtils.isEmpty(sample.getSpareEquipment())) {
            params.put("spareEquipment", sample.getSpareEquipment());
        }

        // getDeletedAttachments() must not return null, since its size is read directly.
        List<Attachment> images = sample.getDeletedAttachments();

        if(images.size()>0){
            int i,len;
            String delIds="";
            // All but the last index get a trailing comma and the last is added after the loop,
            // where i equals size - 1; e.g. indexes 3, 7 and 9 give "3,7,9".
            for(i=0,len=images.size()-1; i<len ; i++){
                delIds +=images.get(i).getIndex()+",";
            }
            delIds +=sample.getDeletedAttachments().get(i).getIndex();
            params.put("deletedImageIds",delIds);

            // Once listed in the form, these attachments are removed from the sample's deleted
            // list; sample and AppState.currentSample are the same object here.
            AppState.currentSample.getDeletedAttachments().removeAll(images);
            sample.getDeletedAttachments().removeAll(images);
        }

        super.setParams(params);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Same header rules as the sample-list request: Accept JSON, plus a bearer token only when
        // a non-empty one is stored.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");

        String token = PreferenceStore.getInstance().getAccessToken(MyApplication.getInstance().getApplicationContext());
        if (!token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }

        return headers;
    }
}
