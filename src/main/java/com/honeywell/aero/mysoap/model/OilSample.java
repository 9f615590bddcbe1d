/*
 * Carries every field of one oil sample as plain mutable state, plus a few derived views for
 * lists: the updater's name, the weekday and time of the last update, a shipping flag and the
 * search text. Most fields start null. Only attachments and deletedAttachments start as empty
 * lists, and they have no setters, so those two list objects stay the same for the sample's life
 * and callers change them in place. compareTo reverses the natural Date order, so sorting gives
 * newest first.
 */
package com.honeywell.aero.mysoap.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <h1>Oil Sample</h1>
 * One oil sample: the one being edited, a server draft, or a row of the sample lists. The natural
 * order is by update date, newest first.
 */
public class OilSample implements Comparable<OilSample> {
    private String sampleKitNo;
    private String engineSerialNumber;
    private EngineType engineType;
    private ModelNumber engineModel;
    private String aircraftSerialNumber;
    private String aircraftTailNumber;
    // The aircraft model.
    private String aircraftType;
    /**
     * Typed as SampleType, whose fromName turns unmatched text into Unknown rather than null.
     */
    private SampleType sampleType;
    private ProcessStage processStage;
    // When the sample was last updated.
    private Date updateDate;
    // The date the sample was taken, as MM/dd/yyyy text.
    private String sampleDate;
    private String tsn;
    private String tso;
    private String csn;
    private String labCode;
    /**
     * Null until set, as is sampleKitIncludes, which also has no initializer.
     */
    private List<Integer> engineOperationalProbs;
    private String engineOperationProbsOthers;
    private List<SampleKitInclude> sampleKitIncludes;
    private String engineHoursFilter;
    private String oilHours;
    // Oil added since the last sample.
    private String oilAdded;
    private OilCode oilCode;
    private String debrisSump;
    private String maintenancePerformed;
    private String otherComments;
    // "Y" or "N".
    private String isOperator;
    private String operatorName;
    // "Y" or "N".
    private String aogRequested;
    // Extra result recipients joined with ";".
    private String onBehalfOfMailIds;
    // "Y" or "N" for a spare unit, "" for other engine categories.
    private String spareEquipment;
    /**
     * isShippingRequired compares this and shipToAddrOnFile case-insensitively, so "y" and "Y"
     * count the same.
     */
    private String kitReplacementRequest;
    private String shipToAddrOnFile;
    private String courierService;
    private String trackingNumber;
    private String shippingCompany;
    private String shippingAddress1;
    private String shippingAddress2;
    private String shippingCity;
    private String shippingState;
    private String shippingPostalCode;
    private String shippingCountry;
    /**
     * firstName and lastName have setters but no getters; getUpdatedBy is how they are read.
     */
    private String firstName;
    private String lastName;
    private String sampleId;
    private String sampleOrigin;
    private String labComments;
    private String recommendedBy;
    // The recommendation's description, such as "NORMAL".
    private String recommendation;
    // The lab's recommendation text.
    private String recommendationText;
    private String companyName;
    private String editable;
    private String valid;
    private String tailNumberValue;
    private String sessionToken;
    /**
     * No setter replaces this list, so a reference taken from getAttachments stays live.
     */
    private List<Attachment> attachments = new ArrayList<>();
    // Server images the user removed; their ids go to the server with the next save.
    private List<Attachment> deletedAttachments = new ArrayList<>();

    public String getSampleKitNo() {
        return sampleKitNo;
    }

    public void setSampleKitNo(String sampleKitNo) {
        this.sampleKitNo = sampleKitNo;
    }

    public String getEngineSerialNumber() {
        return engineSerialNumber;
    }

    public void setEngineSerialNumber(String engineSerialNumber) {
        this.engineSerialNumber = engineSerialNumber;
    }

    public EngineType getEngineType() {
        return engineType;
    }

    public void setEngineType(EngineType engineType) {
        this.engineType = engineType;
    }

    public ModelNumber getEngineModel() {
        return engineModel;
    }

    public void setEngineModel(ModelNumber engineModel) {
        this.engineModel = engineModel;
    }

    public String getAircraftSerialNumber() {
        return aircraftSerialNumber;
    }

    public void setAircraftSerialNumber(String aircraftSerialNumber) {
        this.aircraftSerialNumber = aircraftSerialNumber;
    }

    public String getAircraftTailNumber() {
        return aircraftTailNumber;
    }

    public void setAircraftTailNumber(String aircraftTailNumber) {
        this.aircraftTailNumber = aircraftTailNumber;
    }

    public String getAircraftType() {
        return aircraftType;
    }

    public void setAircraftType(String aircraftType) {
        this.aircraftType = aircraftType;
    }

    public SampleType getSampleType() {
        return sampleType;
    }

    public void setSampleType(SampleType sampleType) {
        // Null is accepted; fromName is where text becomes Unknown.
        this.sampleType = sampleType;
    }

    public ProcessStage getProcessStage() {
        return processStage;
    }

    public void setProcessStage(ProcessStage processStage) {
        this.processStage = processStage;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * Keeps the Date object itself, which compareTo, getUpdatedDay and getUpdatedTime all read, so
     * changing that Date later moves the sample in a sort.
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getSampleDate() {
        return sampleDate;
    }

    public void setSampleDate(String sampleDate) {
        // Stored as given; nothing checks the MM/dd/yyyy form, and as text it plays no part in
        // sorting.
        this.sampleDate = sampleDate;
    }

    public String getTsn() {
        return tsn;
    }

    public void setTsn(String tsn) {
        this.tsn = tsn;
    }

    public String getTso() {
        return tso;
    }

    public void setTso(String tso) {
        this.tso = tso;
    }

    public String getCsn() {
        return csn;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public String getLabCode() {
        return labCode;
    }

    public void setLabCode(String labCode) {
        this.labCode = labCode;
    }

    public List<Integer> getEngineOperationalProbs() {
        return engineOperationalProbs;
    }

    public void setEngineOperationalProbs(List<Integer> engineOperationalProbs) {
        // The list is kept by reference, so later edits to it by the caller show here too.
        this.engineOperationalProbs = engineOperationalProbs;
    }

    public String getEngineOperationProbsOthers() {
        return engineOperationProbsOthers;
    }

    public void setEngineOperationProbsOthers(String engineOperationProbsOthers) {
        this.engineOperationProbsOthers = engineOperationProbsOthers;
    }

    public List<SampleKitInclude> getSampleKitIncludes() {
        return sampleKitIncludes;
    }

    public void setSampleKitIncludes(List<SampleKitInclude> sampleKitIncludes) {
        // Kept by reference, like the operational problem list.
        this.sampleKitIncludes = sampleKitIncludes;
    }

    public String getEngineHoursFilter() {
        return engineHoursFilter;
    }

    public void setEngineHoursFilter(String engineHoursFilter) {
        this.engineHoursFilter = engineHoursFilter;
    }

    public String getOilHours() {
        return oilHours;
    }

    public void setOilHours(String oilHours) {
        this.oilHours = oilHours;
    }

    public String getOilAdded() {
        return oilAdded;
    }

    public void setOilAdded(String oilAdded) {
        this.oilAdded = oilAdded;
    }

    public OilCode getOilCode() {
        return oilCode;
    }

    public void setOilCode(OilCode oilCode) {
        this.oilCode = oilCode;
    }

    public String getDebrisSump() {
        return debrisSump;
    }

    public void setDebrisSump(String debrisSump) {
        this.debrisSump = debrisSump;
    }

    public String getMaintenancePerformed() {
        return maintenancePerformed;
    }

    public void setMaintenancePerformed(String maintenancePerformed) {
        this.maintenancePerformed = maintenancePerformed;
    }

    public String getOtherComments() {
        return otherComments;
    }

    public void setOtherComments(String otherComments) {
        this.otherComments = otherComments;
    }

    public String getIsOperator() {
        return isOperator;
    }

    public void setIsOperator(String isOperator) {
        // Nothing checks that the value is "Y" or "N".
        this.isOperator = isOperator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getAogRequested() {
        return aogRequested;
    }

    public void setAogRequested(String aogRequested) {
        this.aogRequested = aogRequested;
    }

    public String getOnBehalfOfMailIds() {
        return onBehalfOfMailIds;
    }

    public void setOnBehalfOfMailIds(String onBehalfOfMailIds) {
        // Takes text that is already joined; nothing here splits or joins on ";".
        this.onBehalfOfMailIds = onBehalfOfMailIds;
    }

    public String getSpareEquipment() {
        return spareEquipment;
    }

    public void setSpareEquipment(String spareEquipment) {
        this.spareEquipment = spareEquipment;
    }

    public String getKitReplacementRequest() {
        return kitReplacementRequest;
    }

    public void setKitReplacementRequest(String kitReplacementRequest) {
        // Together with setShipToAddrOnFile this decides isShippingRequired.
        this.kitReplacementRequest = kitReplacementRequest;
    }

    public String getShipToAddrOnFile() {
        return shipToAddrOnFile;
    }

    public void setShipToAddrOnFile(String shipToAddrOnFile) {
        this.shipToAddrOnFile = shipToAddrOnFile;
    }

    public String getCourierService() {
        return courierService;
    }

    public void setCourierService(String courierService) {
        this.courierService = courierService;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getShippingCompany() {
        return shippingCompany;
    }

    public void setShippingCompany(String shippingCompany) {
        // The shipping fields are plain text with no checks; empty and null are both accepted.
        this.shippingCompany = shippingCompany;
    }

    public String getShippingAddress1() {
        return shippingAddress1;
    }

    public void setShippingAddress1(String shippingAddress1) {
        this.shippingAddress1 = shippingAddress1;
    }

    public String getShippingAddress2() {
        return shippingAddress2;
    }

    public void setShippingAddress2(String shippingAddress2) {
        this.shippingAddress2 = shippingAddress2;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    public String getShippingState() {
        return shippingState;
    }

    public void setShippingState(String shippingState) {
        this.shippingState = shippingState;
    }

    public String getShippingPostalCode() {
        return shippingPostalCode;
    }

    public void setShippingPostalCode(String shippingPostalCode) {
        this.shippingPostalCode = shippingPostalCode;
    }

    public String getShippingCountry() {
        return shippingCountry;
    }

    public void setShippingCountry(String shippingCountry) {
        this.shippingCountry = shippingCountry;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSampleId() {
        return sampleId;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public String getSampleOrigin() {
        return sampleOrigin;
    }

    public void setSampleOrigin(String sampleOrigin) {
        this.sampleOrigin = sampleOrigin;
    }

    public String getLabComments() {
        return labComments;
    }

    public void setLabComments(String labComments) {
        this.labComments = labComments;
    }

    public String getRecommendedBy() {
        return recommendedBy;
    }

    public void setRecommendedBy(String recommendedBy) {
        this.recommendedBy = recommendedBy;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getRecommendationText() {
        return recommendationText;
    }

    public void setRecommendationText(String recommendationText) {
        this.recommendationText = recommendationText;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public void setTailNumberValue(String tailNumberValue) {
        this.tailNumberValue = tailNumberValue;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Returns the live list, not a copy, so adding to it adds the attachment to this sample.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Also the live list. Nothing here removes an entry from attachments when one is added here,
     * so the caller does both.
     */
    public List<Attachment> getDeletedAttachments() {
        return deletedAttachments;
    }

    /**
     * The text the sample list filter matches: the engine serial number.
     */
    public String getSearchText() {
        // Null when no engine serial number is set. The filter sees only this field, so a tail
        // number or kit number does not match.
        return engineSerialNumber;
    }

    /**
     * First and last name of the user who last updated the sample, or null when neither is known.
     */
    public String getUpdatedBy() {
        // The result is null only when both names are missing; a single missing name becomes ""
        // instead.
        if (firstName == null && lastName == null) {
            return null;
        }
        // firstName "F" with lastName null gives "F " and then "F"; both set, as "F" and "L",
        // gives "F L".
        String name = (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
        // trim cuts spaces only at the two ends: " F" and "L " join as " F L " and come out as "F
        // L".
        return name.trim();
    }

    /**
     * Weekday of the update date, e.g. "Monday", or null without a date.
     */
    public String getUpdatedDay() {
        // EEEE gives the full weekday name in the device's default locale, so the word follows the
        // locale rather than always being English. A new formatter is made per call, so no
        // SimpleDateFormat instance is shared across threads.
        return updateDate == null ? null : new SimpleDateFormat("EEEE").format(updateDate);
    }

    /**
     * Time of day of the update date, e.g. "09:30 AM", or null without a date.
     */
    public String getUpdatedTime() {
        // hh is the 12-hour field, 01 to 12, and a adds the AM/PM marker: an update at 21:05 shows
        // "09:05 PM", and one at 00:05 shows "12:05 AM". The default locale and time zone apply.
        return updateDate == null ? null : new SimpleDateFormat("hh:mm a").format(updateDate);
    }

    /**
     * True when a replacement kit is requested and goes to an address other than the one on file.
     */
    public boolean isShippingRequired() {
        // "Y" is on the left of equalsIgnoreCase, so a null field gives false instead of throwing.
        // kitReplacementRequest "y" with shipToAddrOnFile "n" gives true; "Y" with null, or "Y"
        // with "Y", gives false.
        return "Y".equalsIgnoreCase(kitReplacementRequest)
                && "N".equalsIgnoreCase(shipToAddrOnFile);
    }

    /**
     * Newest update date first. Both samples must have an update date.
     */
    @Override
    public int compareTo(OilSample other) {
        // other is compared to this, which reverses Date order: if this was updated on day 2 and
        // other on day 1, the result is negative and this sorts first. A null update date on
        // either side throws NullPointerException.
        return other.updateDate.compareTo(this.updateDate);
    }
}
