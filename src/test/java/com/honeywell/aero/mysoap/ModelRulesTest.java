/*
 * Plain Robolectric tests, with no portal and no AppTestBase, of the rules the screens rest on.
 * They cover MySoapDao's database tables, the saved EngineTypeList, OilCodeList and
 * LabLocationList with their lookups, and how SampleListResponse splits a reply into the AppState
 * lists. resetState nulls the cached lists in AppState so that every lookup has to read what was
 * saved, and empties onBehalfEmails. The tests reopen the database before most DAO calls, and the
 * fleet and recipient tests close it at the end.
 */
package com.honeywell.aero.mysoap;

import android.content.Context;

import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.SampleListResponse;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.FleetInfo;
import com.honeywell.aero.mysoap.model.LabLocation;
import com.honeywell.aero.mysoap.model.LabLocationList;
import com.honeywell.aero.mysoap.model.ModelNumber;
import com.honeywell.aero.mysoap.model.OilCode;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.model.SampleType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The storage, cache and parsing rules the screens rest on, through the app's DAO, model and response classes. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MySoapDao dao = new MySoapDao(context);

    @Before
    public void resetState() {
        // Without cached lists, every load and find below has to go back to what save stored.
        AppState.engineTypeList = null;
        AppState.oilCodeList = null;
        AppState.labLocationList = null;
        AppState.onBehalfEmails.clear();
    }

    /**
     * Type 11 has models 101 "-2" and 102 "-3"; type 12 has model 201 "-150"; later lookups are
     * checked against these ids.
     */
    private static EngineTypeList engineTypes(int version) {
        Map<EngineType, List<ModelNumber>> map = new HashMap<>();
        map.put(new EngineType(11, "TFE731", 1, "Turbofan"), Arrays.asList(new ModelNumber(101, "-2"), new ModelNumber(102, "-3")));
        map.put(new EngineType(12, "GTCP36", 2, "APU"), Arrays.asList(new ModelNumber(201, "-150")));
        return new EngineTypeList(map, version);
    }

    @Test
    public void currentSampleIsReloadedFieldByField() {
        String[] old = {"Old Co", "o1", "o2", "o3", "old@x.example", "o5", "o6", "o7", "o8", "o9", "o10", "o11", "o12"};
        String[] values = {"Acme", "Ann", "B.", "Cole", "ann@acme.example", "1 Main", "Suite 2", "Tempe",
                "85281", "AZ", "United States", "5550101", "5550102"};
        dao.openDatabase();
        dao.insertProfile(old, 0);
        dao.openDatabase();
        // Two profiles are stored and reload must bring back the second, field by field in the
        // same order as the values array.
        dao.insertProfile(values, 1);
        dao.reload();

        Profile p = Profile.Companion.getInstance();
        assertArrayEquals(values, new String[]{p.getCompanyName(), p.getFirstName(), p.getMiddleName(), p.getLastName(),
                p.getEmailId(), p.getAddress1(), p.getAddress2(), p.getCity(), p.getPostalCode(), p.getState(),
                p.getCountry(), p.getMobileNo(), p.getFaxNo()});
    }

    @Test
    public void fleetRoundTripRenameAndDelete() {
        // Engine types are saved first so that getFleetWithEngines can turn the stored ids 11/102
        // and 12/201 into names.
        engineTypes(1).save(context);
        String date = "2024-03-01T10:00:00Z";
        dao.openDatabase();
        // Fleet rows are tail, serial, model and date; engine rows are tail, ESN, engine type id,
        // model id, APU flag and date.
        dao.insertFleet(new String[]{"N1AB", "AS-77", "G450", date});
        dao.openDatabase();
        dao.insertFleetEngine(new String[]{"N1AB", "P-101", "11", "102", "-1", date});
        dao.openDatabase();
        dao.insertFleetEngine(new String[]{"N1AB", "P-APU", "12", "201", "1", date});

        dao.openDatabase();
        List<FleetInfo> fleet = dao.getFleetWithEngines(context);
        assertEquals(1, fleet.size());
        FleetInfo aircraft = fleet.get(0);
        assertEquals(Arrays.asList("N1AB", "AS-77", "G450"),
                Arrays.asList(aircraft.getTailNumber(), aircraft.getSerialNumber(), aircraft.getModelNumber()));
        List<String> engines = new ArrayList<>();
        for (FleetEngineInfo e : aircraft.getEngines()) {
            engines.add(e.getSerialNumber() + "/" + e.getEngineType().getName() + "/" + e.getModelNumber().getName() + "/" + e.getApuFlag());
        }
        // P-101 with type 11 and model 102 resolves to TFE731/-3 with flag -1; P-APU resolves to
        // GTCP36/-150 with flag 1.
        assertEquals(Arrays.asList("P-101/TFE731/-3/-1", "P-APU/GTCP36/-150/1"), engines);
        // The tail lookup ignores case but needs the whole tail: "n1ab" matches, "N1A" does not.
        assertTrue(dao.fleetTailExists("n1ab"));
        assertFalse(dao.fleetTailExists("N1A"));

        dao.openDatabase();
        // Both the fleet and the engine tables are renamed, new tail first; the two engines still
        // found below show the engine rows followed the rename.
        dao.renameFleetTail("N2CD", "N1AB");
        dao.openDatabase();
        dao.renameFleetEngineTail("N2CD", "N1AB");
        dao.openDatabase();
        fleet = dao.getFleetWithEngines(context);
        assertEquals("N2CD", fleet.get(0).getTailNumber());
        assertEquals(2, fleet.get(0).getEngines().size());
        assertFalse(dao.fleetTailExists("N1AB"));

        assertTrue(dao.deleteFleet("N2CD"));
        dao.openDatabase();
        dao.insertFleet(new String[]{"N3EF", "AS-79", "G550", date});
        dao.openDatabase();
        assertTrue(dao.deleteFleet("N3EF"));
        dao.openDatabase();
        assertTrue(dao.getFleetWithEngines(context).isEmpty());
        // Zero engines left under N2CD shows that deleteFleet removed the aircraft's engine rows
        // too.
        assertEquals(0, (int) dao.countFleetEngines("N2CD"));
        dao.close();
    }

    @Test
    public void recipientsAndEngineRecordsAreStoredAndUpdated() {
        dao.openDatabase();
        assertEquals(0, (int) dao.countOnbehalfEmails());
        dao.insertOnbehalfEmails(new ArrayList<>(Arrays.asList("a@x.example", "b@x.example")));
        dao.openDatabase();
        // The count is 1 after storing two addresses and stays 1 after the update, so it counts
        // stored records, not addresses.
        assertEquals(1, (int) dao.countOnbehalfEmails());
        dao.loadOnbehalfEmails();
        assertEquals(Arrays.asList("a@x.example", "b@x.example"), AppState.onBehalfEmails);
        dao.updateOnbehalfEmails(new ArrayList<>(Arrays.asList("c@x.example")));
        dao.openDatabase();
        dao.loadOnbehalfEmails();
        assertEquals(Arrays.asList("c@x.example"), AppState.onBehalfEmails);
        assertEquals(1, (int) dao.countOnbehalfEmails());

        // Engine records are ESN, type id, model id, aircraft serial, tail, model and date;
        // getEngineRecord returns them in the same order.
        String[] first = {"P-101", "11", "101", "AS-77", "N1AB", "G450", "2024-03-01T10:00:00Z"};
        String[] second = {"P-101", "12", "201", "AS-78", "N2CD", "G550", "2024-03-02T10:00:00Z"};
        dao.insertEngineData(first);
        dao.openDatabase();
        assertArrayEquals(first, dao.getEngineRecord("P-101"));
        // The second record has the same ESN, so the update overwrites the first in place.
        dao.updateEngineData(second);
        dao.openDatabase();
        assertArrayEquals(second, dao.getEngineRecord("P-101"));
        assertNull(dao.getEngineRecord("P-999"));
        dao.close();
    }

    @Test
    public void referenceListsReloadFromFileAndLookUp() {
        engineTypes(4).save(context);
        new OilCodeList(Arrays.asList(new OilCode(501, "Standard"), new OilCode(502, "HTS")), 2).save(context);
        String[] lab = {"PHX", "Phoenix lab", "1 Lab Way", "Phoenix", "AZ", "US", "555", "556", "Lee", "lab@x.example", "", "NA", "MST"};
        new LabLocationList(new ArrayList<>(Arrays.asList(new LabLocation(33.4, -112.0, lab))), 3).save(context);
        // Caches are nulled again because saving may have filled them, and the loads below must
        // read what was saved.
        AppState.engineTypeList = null;
        AppState.oilCodeList = null;
        AppState.labLocationList = null;

        assertEquals(4, EngineTypeList.Companion.loadEngineTypeList(context).getVersion());
        EngineType type = EngineTypeList.Companion.findEngineType(context, 11);
        assertEquals("TFE731", type.getName());
        assertNull(EngineTypeList.Companion.findEngineType(context, 13));
        assertEquals("-3", EngineTypeList.Companion.findModelNumber(context, type, 102).getName());
        // Model 201 belongs to type 12, so a lookup under type 11 finds nothing: models are looked
        // up within their type.
        assertNull(EngineTypeList.Companion.findModelNumber(context, type, 201));
        // An EngineType with only id 11 and blank other fields still finds model 101, so the type
        // is matched by id.
        assertEquals("-2", EngineTypeList.Companion.findModelNumber(context, new EngineType(11, "", -1, ""), 101).getName());
        assertFalse(type.equals(null));

        assertEquals(2, OilCodeList.Companion.loadOilCodeList(context).getVersion());
        assertEquals("HTS", OilCodeList.Companion.findOilCode(context, 502).getName());
        assertNull(OilCodeList.Companion.findOilCode(context, 503));

        LabLocationList labs = LabLocationList.Companion.loadLabLocationList(context);
        assertEquals(3, labs.getVersion());
        assertEquals("Phoenix lab", labs.getLabLocations().get(0).getLocationName());

        // Loading after a second save returns the new version and codes even though an earlier
        // load has run in this test.
        new OilCodeList(Arrays.asList(new OilCode(601, "Mineral")), 3).save(context);
        assertEquals(3, OilCodeList.Companion.loadOilCodeList(context).getVersion());
        assertEquals("Mineral", OilCodeList.Companion.findOilCode(context, 601).getName());
    }

    /**
     * One entry of the portal's sample list; kit may be JSONObject.NULL to test the missing-kit
     * case.
     */
    private static JSONObject listed(String esn, String date, int stage, String type, String origin, Object kit) throws Exception {
        return new JSONObject().put("engineSerialNo", esn).put("updateDate", date).put("processStage", stage)
                .put("sampleType", type).put("firstName", "Ann").put("lastName", "Cole").put("sampleOrigin", origin)
                .put("sampleId", "1").put("sampleKitNo", kit).put("recommendation", "");
    }

    @Test
    public void sampleListIsSplitTypedAndSortedNewestFirst() throws Exception {
        // E3, the only entry with processStage 6, goes to both draft lists; the rest are
        // submitted, sorted by updateDate newest first as E4, E2, E1.
        JSONArray samples = new JSONArray()
                .put(listed("E1", "01 March 2024", 7, "routine", "Device", "KITA01"))
                .put(listed("E2", "15 March 2024", 5, "UNSCHEDULED", "Organization", "KITA02"))
                .put(listed("E3", "10 March 2024", 6, "bogus", "Device", "KITA03"))
                .put(listed("E4", "20 March 2024", 1, "Routine", "device", JSONObject.NULL));
        JSONObject reply = new JSONObject().put("responseCode", 1).put("responseMessage", "Success")
                .put("responseValue", new JSONObject().put("equipmentHierarchyVersion", 4).put("oilCodesVersion", 5)
                        .put("labLocationsVersion", 6).put("samples", samples));

        new SampleListResponse().parse(reply);

        assertEquals(Arrays.asList("E4", "E2", "E1"), esns(AppState.orgSubmittedSamples));
        // E2's "Organization" origin keeps it out of the own list, while "device" and "Device"
        // both count as own, so origin ignores case.
        assertEquals(Arrays.asList("E4", "E1"), esns(AppState.ownSubmittedSamples));
        assertEquals(Arrays.asList("E3"), esns(AppState.orgDraftSamples));
        assertEquals(Arrays.asList("E3"), esns(AppState.ownDraftSamples));
        assertEquals(Arrays.asList(SampleType.Routine, SampleType.Unscheduled, SampleType.Routine),
                Arrays.asList(AppState.orgSubmittedSamples.get(0).getSampleType(), AppState.orgSubmittedSamples.get(1).getSampleType(),
                        AppState.orgSubmittedSamples.get(2).getSampleType()));
        // Sample types match ignoring case ("routine", "UNSCHEDULED"), and an unknown value such
        // as "bogus" becomes Unknown.
        assertEquals(SampleType.Unknown, AppState.orgDraftSamples.get(0).getSampleType());
        // E4 came with a null kit number and is listed as "N/A".
        assertEquals("N/A", AppState.orgSubmittedSamples.get(0).getSampleKitNo());
        assertEquals(Arrays.asList(4, 5, 6), Arrays.asList(AppState.equipmentHierarchyVersion, AppState.oilCodesVersion,
                AppState.labLocationsVersion));

        // An empty samples array leaves the lists empty, so each parse replaces the lists rather
        // than adding to them.
        reply.getJSONObject("responseValue").put("samples", new JSONArray());
        new SampleListResponse().parse(reply);
        assertTrue(AppState.orgSubmittedSamples.isEmpty() && AppState.orgDraftSamples.isEmpty());

        JSONObject noOrigin = listed("E5", "21 March 2024", 7, "Routine", "Device", "KITA05");
        // Without sampleOrigin the entry cannot be sorted, and the whole parse reports FAILURE.
        noOrigin.remove("sampleOrigin");
        reply.getJSONObject("responseValue").put("samples", new JSONArray().put(noOrigin));
        SampleListResponse partial = new SampleListResponse();
        partial.parse(reply);
        assertEquals(ResponseCode.FAILURE, partial.getStatus());
    }

    private static List<String> esns(List<OilSample> list) {
        List<String> out = new ArrayList<>();
        for (OilSample s : list) out.add(s.getEngineSerialNumber());
        return out;
    }
}
