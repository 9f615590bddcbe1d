/*
 * Robolectric tests of the fleet screens: MyFleetActivity lists the stored aircraft,
 * FleetConfigActivity adds, edits and deletes one, and the sample button leads through
 * ScanKitActivity one engine at a time. Aircraft are written straight into MySoapDao by
 * storeAircraft, and the screens are then driven by clicks. Work queued on the main looper runs
 * only when it is idled, so the helpers call layout, which measures the window and idles the
 * looper, before reading RecyclerView children. rows, row and tapInRow find list items by their
 * tail-number view, while fillEngine, fillAircraft and save fill in and submit the form.
 */
package com.honeywell.aero.mysoap;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.FleetInfo;
import com.honeywell.aero.mysoap.ui.activity.FleetConfigActivity;
import com.honeywell.aero.mysoap.ui.activity.HomeActivity;
import com.honeywell.aero.mysoap.ui.activity.MyFleetActivity;
import com.honeywell.aero.mysoap.ui.activity.ScanKitActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFleetTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        setUpProfile();
        resetAppState();
    }


    /** Engines as "ESN:type:model:apu". */
    private void storeAircraft(String tail, String serial, String model, String... engines) {
        // Each engine string is "ESN:type:model:apu", so "ESN-A:1001:11:-1" becomes ESN-A with
        // type 1001, model 11 and APU flag -1; the database is reopened before every insert.
        MySoapDao dao = new MySoapDao(context);
        dao.openDatabase();
        dao.insertFleet(new String[]{tail, serial, model, "2024-01-01T00:00:00Z"});
        for (String engine : engines) {
            String[] e = engine.split(":");
            dao.openDatabase();
            dao.insertFleetEngine(new String[]{tail, e[0], e[1], e[2], e[3], "2024-01-01T00:00:00Z"});
        }
        dao.close();
    }

    private static List<String> esns(FleetInfo aircraft) {
        List<String> list = new ArrayList<>();
        // Each engine as "serial/APU flag", for example "E-1/-1" for an engine and "E-2/1" for an
        // APU.
        for (FleetEngineInfo engine : aircraft.getEngines()) list.add(engine.getSerialNumber() + "/" + engine.getApuFlag());
        return list;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 by 4000 window makes views lay out their children; idling afterwards runs
        // whatever the layout queued.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows the fleet list shows: a tail number, or "+" plus the serial line of an expanded aircraft. */
    private static List<String> rows(MyFleetActivity activity) {
        layout(activity);
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tail = row.findViewById(R.id.textAircraftTailNumber);
            // An expanded aircraft adds a detail row with no tail view; it is reported as "+" plus
            // its serial line, for example "+Serial Number: SN-1".
            rows.add(tail != null ? tail.getText().toString()
                    : "+" + ((TextView) row.findViewById(R.id.textAircraftSerial)).getText());
        }
        return rows;
    }

    private static View row(MyFleetActivity activity, String tail) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Laid out first so that the list's children exist before they are searched.
        rows(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textAircraftTailNumber);
            if (text != null && text.getText().toString().equals(tail)) return list.getChildAt(i);
        }
        // Raised when no visible row carries the tail, which a test reads as a failure.
        throw new AssertionError("no row " + tail);
    }

    /** Taps the aircraft and then the given button of its expanded row. */
    private static void tapInRow(MyFleetActivity activity, String tail, int buttonId) {
        // The tap expands the aircraft; the layout that follows creates the detail row, and the
        // first child holding the button is the one clicked.
        row(activity, tail).performClick();
        rows(activity);
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(buttonId);
            if (button != null) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no expanded row");
    }


    /** Fills engine block 1..5 of the aircraft form. */
    private static void fillEngine(FleetConfigActivity form, int block, String type, String model, String esn, boolean apu) {
        // Blocks 1 to 5 map to enginelayout1 to enginelayout5; any other number throws an index
        // error.
        View engine = form.findViewById(new int[]{R.id.enginelayout1, R.id.enginelayout2, R.id.enginelayout3,
                R.id.enginelayout4, R.id.enginelayout5}[block - 1]);
        layout(form);
        select(engine.findViewById(R.id.spinnerSelectEngineType), type);
        // Laying out again between the two selects lets the work queued by the type choice run
        // before the model is picked.
        layout(form);
        select(engine.findViewById(R.id.spinnerSelectModelNo), model);
        ((EditText) engine.findViewById(R.id.editEnterEngineSN)).setText(esn);
        ((CheckBox) engine.findViewById(R.id.checkBox)).setChecked(apu);
    }

    private static void fillAircraft(FleetConfigActivity form, String tail, String serial, String model) {
        ((EditText) form.findViewById(R.id.editAircraftTailNo)).setText(tail);
        ((EditText) form.findViewById(R.id.editAircraftSerialNo)).setText(serial);
        ((EditText) form.findViewById(R.id.editAircraftModelNo)).setText(model);
    }

    private static void save(FleetConfigActivity form, int layoutId) {
        ((ViewGroup) form.findViewById(layoutId)).getChildAt(layoutId == R.id.bottomLayout ? 1 : 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FleetConfigActivity openAddForm(MyFleetActivity fleet) {
        fleet.findViewById(R.id.btnAddAircraft).performClick();
        // Waits until the tap has recorded the next activity start, so that follow has an intent
        // to open.
        waitUntil("aircraft form", () -> shadowOf(fleet).peekNextStartedActivity() != null);
        return follow(fleet, FleetConfigActivity.class);
    }

    @Test
    public void browseSearchAndExpand() {
        // Built through a controller so the test can pause and resume the screen later.
        ActivityController<MyFleetActivity> controller = Robolectric.buildActivity(MyFleetActivity.class).setup();
        MyFleetActivity fleet = controller.get();
        assertEquals(View.VISIBLE, fleet.findViewById(R.id.nodatamsg).getVisibility());
        assertEquals(List.of(), rows(fleet));

        // The equipment hierarchy is cached before storing so the engine type and model ids can be
        // resolved.
        cacheEquipmentHierarchy();
        storeAircraft("N100AB", "SN-1", "M-1", "ESN-A:1001:11:-1", "APU-B:1201:51:1");
        storeAircraft("N200CD", "SN-2", "M-2", "ESN-C:1066:31:-1");
        // Pausing and resuming makes the screen read the aircraft just stored behind its back.
        controller.pause().resume();
        assertEquals(View.GONE, fleet.findViewById(R.id.nodatamsg).getVisibility());
        assertEquals(List.of("N100AB", "N200CD"), rows(fleet));

        SearchView search = fleet.findViewById(R.id.editTextSearch);
        // "200c" matches N200CD, so the search matches any part of the tail and ignores case.
        search.setQuery("200c", false);
        assertEquals(List.of("N200CD"), rows(fleet));
        search.setQuery("ZZZ", false);
        assertEquals(List.of(), rows(fleet));
        assertEquals(View.VISIBLE, fleet.findViewById(R.id.nodatamsg).getVisibility());
        search.setQuery("", false);

        row(fleet, "N100AB").performClick();
        // Expanding puts the detail row right after its aircraft; the second engine has APU flag 1
        // and is labelled APU, and the third line is hidden because only two engines exist.
        assertEquals(List.of("N100AB", "+Serial Number: SN-1", "N200CD"), rows(fleet));
        RecyclerView list = fleet.findViewById(R.id.list);
        View details = list.getChildAt(1);
        assertEquals("Model: M-1", ((TextView) details.findViewById(R.id.textAircraftModel)).getText().toString());
        assertEquals("Engine 1 S/N: ESN-A", ((TextView) details.findViewById(R.id.textESN1)).getText().toString());
        assertEquals("APU 1 S/N: APU-B", ((TextView) details.findViewById(R.id.textESN2)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.textESN3).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.imageEdit).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnSubmitSample).getVisibility());

        row(fleet, "N200CD").performClick();
        // Tapping another aircraft collapses the first, so at most one aircraft is expanded at a
        // time.
        assertEquals(List.of("N100AB", "N200CD", "+Serial Number: SN-2"), rows(fleet));
    }

    @Test
    public void addAircraft() {
        MyFleetActivity fleet = start(MyFleetActivity.class, null);
        FleetConfigActivity form = openAddForm(fleet);
        fillAircraft(form, "n300ef", "SN-3", "A320");
        // The tail typed in lower case is shown upper-cased in the field.
        assertEquals("N300EF", ((EditText) form.findViewById(R.id.editAircraftTailNo)).getText().toString());
        fillEngine(form, 1, "TF-400", "TF-400-3B", "E-1", false);
        // buttonAdd reveals the next engine block, which must happen before block 2 can be filled
        // in.
        form.findViewById(R.id.buttonAdd).performClick();
        fillEngine(form, 2, "AP-80", "AP-80-1", "E-2", true);
        save(form, R.id.bottomSaveLayout);

        assertTrue(form.isFinishing());
        List<FleetInfo> fleetInfos = storedFleet();
        assertEquals(1, fleetInfos.size());
        FleetInfo stored = fleetInfos.get(0);
        assertEquals("N300EF", stored.getTailNumber());
        assertEquals("SN-3", stored.getSerialNumber());
        assertEquals("A320", stored.getModelNumber());
        assertEquals(List.of("E-1/-1", "E-2/1"), esns(stored));
        assertEquals("TF-400-3B", stored.getEngines().get(0).getModelNumber().getName());
        assertEquals("AP-80", stored.getEngines().get(1).getEngineType().getName());
    }

    @Test
    public void addAircraftSaveChecks() {
        MyFleetActivity fleet = start(MyFleetActivity.class, null);
        FleetConfigActivity form = openAddForm(fleet);
        // The aircraft is stored after the form is open, so the form's duplicate check has to read
        // the database at save time.
        storeAircraft("N500GH", "SN-5", "B737", "E-5:1001:11:-1");

        save(form, R.id.bottomSaveLayout);
        assertEquals("Enter value for mandatory fields.", ShadowToast.getTextOfLatestToast());

        fillAircraft(form, "N500GH", "SN-9", "B'737");
        save(form, R.id.bottomSaveLayout);
        // The apostrophe in "B'737" is rejected with an error on the model field.
        assertTrue(((EditText) form.findViewById(R.id.editAircraftModelNo)).getError() != null);

        ((EditText) form.findViewById(R.id.editAircraftModelNo)).setText("B737");
        save(form, R.id.bottomSaveLayout);
        assertEquals("Enter value for mandatory fields.", ShadowToast.getTextOfLatestToast());

        fillEngine(form, 1, "TF-400", "TF-400-2A", "E-9", false);
        form.findViewById(R.id.buttonAdd).performClick();
        // "e-9" against "E-9" is reported as a duplicate, so ESNs are compared ignoring case.
        fillEngine(form, 2, "TF-400", "TF-400-2A", "e-9", false);
        save(form, R.id.bottomSaveLayout);
        assertEquals("Please enter unique ESN.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.enginelayout2).findViewById(R.id.editEnterEngineSN)).setText("E-10");
        save(form, R.id.bottomSaveLayout);
        // An existing tail ends the form with a toast and leaves the stored aircraft unchanged:
        // serial SN-5 and engine E-5.
        assertEquals("Aircraft already present.Please select the same from MyFleet and edit.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        List<FleetInfo> stored = storedFleet();
        assertEquals(1, stored.size());
        assertEquals("SN-5", stored.get(0).getSerialNumber());
        assertEquals(List.of("E-5/-1"), esns(stored.get(0)));
    }

    @Test
    public void editAircraft() {
        cacheEquipmentHierarchy();
        storeAircraft("N400AA", "SN-4", "A330", "E-41:1001:11:-1", "E-42:1002:21:-1");
        MyFleetActivity fleet = start(MyFleetActivity.class, null);
        tapInRow(fleet, "N400AA", R.id.imageEdit);
        FleetConfigActivity form = follow(fleet, FleetConfigActivity.class);
        assertEquals("N400AA", ((EditText) form.findViewById(R.id.editAircraftTailNo)).getText().toString());
        View engine2 = form.findViewById(R.id.enginelayout2);
        assertEquals("E-42", ((EditText) engine2.findViewById(R.id.editEnterEngineSN)).getText().toString());

        form.findViewById(R.id.enginelayout1).findViewById(R.id.imageButton).performClick();
        answer(R.id.dialog_Action_yes);
        // After engine 1 is deleted and confirmed, the remaining engine moves up into block 1, so
        // block 2 is hidden.
        assertEquals(View.GONE, engine2.getVisibility());
        form.findViewById(R.id.enginelayout1).findViewById(R.id.imageButton).performClick();
        // The last remaining engine cannot be deleted.
        assertEquals("As only one engine is associated with aircraft, It can not be deleted", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.buttonAdd).performClick();
        fillEngine(form, 2, "TP-300", "TP-300-12", "E-43", true);
        ((EditText) form.findViewById(R.id.editAircraftTailNo)).setText("N401AA");
        ((EditText) form.findViewById(R.id.editAircraftSerialNo)).setText("SN-4B");
        // Renaming tail and serial in the same save updates the stored aircraft; saved through
        // bottomLayout's child 1.
        save(form, R.id.bottomLayout);

        assertTrue(form.isFinishing());
        List<FleetInfo> stored = storedFleet();
        assertEquals(1, stored.size());
        assertEquals("N401AA", stored.get(0).getTailNumber());
        assertEquals("SN-4B", stored.get(0).getSerialNumber());
        assertEquals(List.of("E-42/-1", "E-43/1"), esns(stored.get(0)));
        assertEquals("TP-300-12", stored.get(0).getEngines().get(1).getModelNumber().getName());
    }

    @Test
    public void deletedEngineLeavesTheOthersWithTheirOwnSerialAndApu() {
        cacheEquipmentHierarchy();
        storeAircraft("N410AA", "SN-41", "A330", "E-1:1001:11:-1", "E-2:1002:21:-1", "APU-3:1201:51:1");
        MyFleetActivity fleet = start(MyFleetActivity.class, null);
        tapInRow(fleet, "N410AA", R.id.imageEdit);
        FleetConfigActivity form = follow(fleet, FleetConfigActivity.class);
        View engine1 = form.findViewById(R.id.enginelayout1);
        ((EditText) form.findViewById(R.id.enginelayout2).findViewById(R.id.editEnterEngineSN)).setText("");

        engine1.findViewById(R.id.imageButton).performClick();
        answer(R.id.dialog_Action_yes);
        layout(form);
        View engine2 = form.findViewById(R.id.enginelayout2);
        assertEquals("APU-3", ((EditText) engine2.findViewById(R.id.editEnterEngineSN)).getText().toString());
        // APU-3 moves into block 2 with its APU box ticked, while block 1, now the former engine
        // 2, stays unticked.
        assertTrue(((CheckBox) engine2.findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) engine1.findViewById(R.id.checkBox)).isChecked());
        ((EditText) engine1.findViewById(R.id.editEnterEngineSN)).setText("E-2B");
        save(form, R.id.bottomLayout);

        FleetInfo stored = storedFleet().get(0);
        assertEquals(List.of("E-2B/-1", "APU-3/1"), esns(stored));
        // The shifted APU keeps its own engine type, AP-80, in what is saved.
        assertEquals("AP-80", stored.getEngines().get(1).getEngineType().getName());
    }

    @Test
    public void deleteAircraft() {
        cacheEquipmentHierarchy();
        storeAircraft("N600AA", "SN-6", "A340", "E-61:1001:11:-1", "E-62:1001:12:-1");
        storeAircraft("N700AA", "SN-7", "A350", "E-71:1001:11:-1");
        ActivityController<MyFleetActivity> controller = Robolectric.buildActivity(MyFleetActivity.class).setup();
        MyFleetActivity fleet = controller.get();
        tapInRow(fleet, "N600AA", R.id.imageEdit);
        FleetConfigActivity form = follow(fleet, FleetConfigActivity.class);

        ((ViewGroup) form.findViewById(R.id.bottomLayout)).getChildAt(0).performClick();
        answer(R.id.dialog_Action_yes);

        assertTrue(form.isFinishing());
        // Resuming re-reads the fleet, so only N700AA is still listed.
        controller.pause().resume();
        assertEquals(List.of("N700AA"), rows(fleet));
        storeAircraft("N600AA", "SN-6", "A340", "E-63:1001:11:-1");
        List<FleetInfo> stored = storedFleet();
        // Storing N600AA again shows only the new engine E-63, so its old engine rows were deleted
        // with it; it comes second in the stored list.
        assertEquals(List.of("E-63/-1"), esns(stored.get(1)));
    }

    @Test
    public void samplingSessionLeadsThroughChosenEngines() {
        cacheEquipmentHierarchy();
        storeAircraft("N800AA", "SN-8", "A380", "E-81:1001:11:-1", "E-82:1001:12:-1", "E-83:1002:21:-1");
        // Camera permission is granted before the flow reaches ScanKitActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyFleetActivity fleet = start(MyFleetActivity.class, null);
        tapInRow(fleet, "N800AA", R.id.btnSubmitSample);

        Dialog choose = ShadowDialog.getLatestDialog();
        assertEquals("Select the ESNs you want to sample.", ((TextView) choose.findViewById(R.id.dialog_info)).getText().toString());
        choose.findViewById(R.id.dialog_Action_ok).performClick();
        // Pressing OK with no engine ticked is refused with a toast.
        assertEquals("Please select ESNs", ShadowToast.getTextOfLatestToast());
        ((CheckBox) choose.findViewById(R.id.cbESN1)).setChecked(true);
        ((CheckBox) choose.findViewById(R.id.cbESN3)).setChecked(true);
        choose.findViewById(R.id.dialog_Action_ok).performClick();

        assertEquals(2, AppState.esnList.size());
        assertEquals("E-83", AppState.esnList.get(1).getSerialNumber());
        // Engines 1 and 3 were ticked, so the session list holds E-81 and E-83, and the first
        // chosen engine is sampled first.
        assertEquals("E-81", AppState.activeEngine.getSerialNumber());
        ScanKitActivity scan = follow(fleet, ScanKitActivity.class);
        assertTrue(AppState.isLoggedIn);
        assertEquals("Enter or scan kit no for E-81", ShadowToast.getTextOfLatestToast());

        scan.onBackPressed();
        // Backing out of the scan offers the engines still left in the session.
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(scan);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(scan);
        CheckBox only = next.findViewById(R.id.cbESN1);
        assertEquals("E-83", only.getText().toString());
        // Only E-83 remains, shown in the first checkbox with the others hidden.
        assertEquals(View.GONE, next.findViewById(R.id.cbESN2).getVisibility());
        only.setChecked(true);
        next.findViewById(R.id.dialog_Action_ok).performClick();
        assertFalse(next.isShowing());
        assertEquals("E-83", AppState.activeEngine.getSerialNumber());

        scan.onBackPressed();
        // Backing out with no engines left ends the session: the logged-in flag is cleared, the
        // ESN list is nulled and the home screen opens.
        assertFalse(AppState.isLoggedIn);
        assertNull(AppState.esnList);
        follow(scan, HomeActivity.class);
    }
}
