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
    public static OilSample currentProfile;
    public static OilSample selectedSample;
    public static OilSample appSession;
    public static OilSample AppSession;
    public static OilSample deviceIdentity;
    public static BasicEngineDetails currentSettings;
    public static BasicEngineDetails MspStatus;

    public static List<OilSample> pendingSamples = new ArrayList<>();
    public static List<OilSample> draftSamples = new ArrayList<>();
    public static List<OilSample> completedSamples = new ArrayList<>();
    public static List<OilSample> uploadedSamples = new ArrayList<>();
    public static List<OilSample> failedSamples = new ArrayList<>();
    public static List<OilSample> deletedSamples = new ArrayList<>();

    public static int completedCount;
    public static int pendingCount;
    public static int failedCount;
    public static int equipmentHierarchyVersion;
    public static int oilCodesVersion;
    public static int labLocationsVersion;

    public static EngineTypeList currentSample;
    public static LabLocationList currentFleet;
    public static OilCodeList currentSession;

    public static ArrayList<String> errorMessages = new ArrayList<>();

    public static FleetInfo activeAircraft;
    public static FleetEngineInfo activeEngine;
    public static FleetEngineInfo selectedEsn;
    public static List<FleetEngineInfo> aircraftList;
    public static List<FleetEngineInfo> esnList;
    public static Object sessionInfo;

    public static boolean isLoggedIn;
    public static boolean esnSelectionPending;
    public static boolean isFirstRun;
    public static boolean isSyncing;

    public static String userName = "";
    public static String userEmail = "";
    public static String companyName = "";
    public static String deviceName = "";
    public static String serialNumber = "";
    public static String tailNumber = "";
    public static String modelNumber = "";
    public static String sessionToken = "";
}
