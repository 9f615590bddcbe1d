/*
 * Holds process-wide state as public static fields that screens read and write directly, with no
 * locking or change notices. Nothing here persists: Android clears every field when the process
 * ends, so lists return to empty, references to null and flags to false.
 */
package com.honeywell.aero.mysoap.data;

import com.honeywell.aero.mysoap.model.BasicEngineDetails;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.FleetInfo;
import com.honeywell.aero.mysoap.model.LabLocationList;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.model.OilSample;

import java.util.ArrayList;
import java.util.List;

/**
 * Global state shared by the screens: the sample being edited, the sample lists, the cached
 * reference data and the fleet session.
 */
public class AppState {
    /**
     * Both are null until assigned.
     */
    public static OilSample currentSample;
    public static OilSample selectedSample;
    public static BasicEngineDetails engineDetails;

    /**
     * The sample lists start empty and are shared objects, so clearing or adding to one changes
     * what every screen sees.
     */
    public static List<OilSample> pendingSamples = new ArrayList<>();
    public static List<OilSample> draftSamples = new ArrayList<>();
    public static List<OilSample> orgSubmittedSamples = new ArrayList<>();
    public static List<OilSample> orgDraftSamples = new ArrayList<>();
    public static List<OilSample> ownSubmittedSamples = new ArrayList<>();
    public static List<OilSample> ownDraftSamples = new ArrayList<>();

    // Versions of the reference lists on the server.
    public static int equipmentHierarchyVersion;
    /**
     * These two and equipmentHierarchyVersion start at 0 until assigned.
     */
    public static int oilCodesVersion;
    public static int labLocationsVersion;

    // Cached reference lists.
    public static EngineTypeList engineTypeList;
    /**
     * Null until assigned, as is engineTypeList.
     */
    public static LabLocationList labLocationList;
    public static OilCodeList oilCodeList;

    // Extra e-mail recipients of the results.
    public static ArrayList<String> onBehalfEmails = new ArrayList<>();

    // Fleet session: isLoggedIn is true while the engines in esnList are sampled one by one,
    // activeEngine being the one in hand.
    public static FleetInfo activeAircraft;
    public static FleetEngineInfo activeEngine;
    /**
     * Unlike the sample lists, esnList has no initial value and is null until assigned.
     */
    public static List<FleetEngineInfo> esnList;
    public static Object sessionInfo;
    public static boolean isLoggedIn;

    /**
     * Both start false.
     */
    public static boolean isFirstRun;
    public static boolean isSyncing;

    // Shipping address kept for the fleet session: company, address line 1, address line 2,
    // city, state, postal code and country.
    public static String shippingCompany = "";
    /**
     * All seven start as "" rather than null, so they can be concatenated or shown without a null
     * check.
     */
    public static String shippingAddress1 = "";
    public static String shippingAddress2 = "";
    public static String shippingCity = "";
    public static String shippingState = "";
    public static String shippingPostalCode = "";
    public static String shippingCountry = "";

    /**
     * Starts as "" rather than null.
     */
    public static String sessionToken = "";
}
