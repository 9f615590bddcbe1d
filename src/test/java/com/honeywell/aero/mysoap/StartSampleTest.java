/*
 * Robolectric tests of how a kit number enters the app and where it leads. They cover the scan
 * screen routing a QR scan, typed input or a system-issued number to the identify screen, the
 * draft screen or a dialog; unlocking a draft with its ESN; and the identify screen's checks,
 * engine suggestions and draft saving. Kits are seeded on the replacement portal through the app's
 * own submit request, so each kit's state is decided by the server. Lookups finish asynchronously,
 * so the helpers poll for a started activity or a dialog before the test follows it. Before every
 * test, setup loads the profile, reloads the database, resets AppState and caches the equipment
 * hierarchy.
 */
package com.honeywell.aero.mysoap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.honeywell.aero.mysoap.api.OilCodesRequest;
import com.honeywell.aero.mysoap.api.SampleSubmitRequest;
import com.honeywell.aero.mysoap.api.SubmitMode;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.ModelNumber;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.SampleType;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.ui.activity.DraftActivity;
import com.honeywell.aero.mysoap.ui.activity.HomeActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleDetailsActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleIdentifyActivity;
import com.honeywell.aero.mysoap.ui.activity.ScanKitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartSampleTest extends AppTestBase {

    /**
     * A static counter shared by all tests in the JVM, so two kits made in the same millisecond
     * still differ.
     */
    private static int kits;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        setUpProfile();
        new MySoapDao(context).reload();
        resetAppState();
        cacheEquipmentHierarchy();
    }


    /** A kit number no other test uses. */
    private static String kit(String letter) {
        // The clock in milliseconds modulo one billion is added to a fixed offset and written in
        // upper-case base 36. The result always has six characters, because the sum stays below 36
        // to the sixth power. Example: a remainder of 0 with letter "Q" and a counter of 1 gives
        // "Q1000001".
        return letter + Long.toString(60466176L + System.currentTimeMillis() % 1000000000L, 36).toUpperCase() + (++kits);
    }

    /** A sample of the kit saved or submitted on the portal through the app's submit request. */
    private void portalSample(String kit, String esn, SubmitMode mode) {
        // The sample is built with engine type 1001 and model 11, looked up from the cached
        // hierarchy. The submit request takes no sample argument, so the sample is placed in
        // AppState.currentSample, then cleared once the reply arrives so the screens under test
        // start without one.
        OilSample sample = new OilSample();
        sample.setSampleKitNo(kit);
        sample.setSampleType(SampleType.Routine);
        sample.setEngineSerialNumber(esn);
        EngineType type = EngineTypeList.Companion.findEngineType(context, 1001);
        sample.setEngineType(type);
        sample.setEngineModel(EngineTypeList.Companion.findModelNumber(context, type, 11));
        sample.setUpdateDate(new java.util.Date());
        AppState.currentSample = sample;
        AtomicReference<ResponseModel> reply = new AtomicReference<>();
        // Any reply ends the wait; its status is not checked, so a failed seed only shows up in
        // the later assertions.
        NetworkService.getInstance().request(new SampleSubmitRequest(mode, PreferenceStore.getInstance().getDeviceKey(context), ApiVersion.V1), reply::set);
        waitUntil("sample " + mode, () -> reply.get() != null);
        AppState.currentSample = null;
    }

    private static void waitForScreen(Activity from) {
        // peekNextStartedActivity leaves the intent in place, so follow or getNextStartedActivity
        // can still take it afterwards.
        waitUntil("next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    private static String waitForDialog(String startOfText) {
        // dialogText is read twice per poll because a dialog may still be opening. The wait ends
        // only when the text begins with the given prefix.
        waitUntil("dialog " + startOfText, () -> dialogText() != null && dialogText().startsWith(startOfText));
        return dialogText();
    }

    private static void tap(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        // Idling the main looper runs whatever work the click posted before the test checks its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String selected(Activity activity, int spinnerId) {
        Object item = ((Spinner) activity.findViewById(spinnerId)).getSelectedItem();
        // The spinner holds EngineType or ModelNumber items. Any other item type fails the cast.
        return item instanceof EngineType ? ((EngineType) item).getName() : ((ModelNumber) item).getName();
    }

    /** ScanKit with a typed kit number, then the screen the lookup opens, in front (with window focus). */
    private static <T extends Activity> T typeKit(String kit, Class<T> next) {
        ScanKitActivity scan = start(ScanKitActivity.class, null);
        type(scan, R.id.editKitNumber, kit);
        scan.findViewById(R.id.btnKitNumber).performClick();
        waitForScreen(scan);
        // This call consumes the intent. The target class is asserted before the screen is built,
        // so a wrong route fails here rather than later.
        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().windowFocusChanged(true).get();
    }

    @Test
    public void kitByQrScanRoutesByKitState() {
        // Three kits: one the portal has never seen, one saved as a draft and one already
        // submitted.
        String fresh = kit("Q"), drafted = kit("D"), submitted = kit("S");
        portalSample(drafted, "ESN1001", SubmitMode.SAVE);
        portalSample(submitted, "ESN1001", SubmitMode.SUBMIT);

        ScanKitActivity scan = start(ScanKitActivity.class, null);
        // A QR link carrying the kit in its ksn parameter opens the identify screen with that kit
        // number.
        BarcodeDetector.scan("https://kits.example/register?ksn=" + fresh);
        waitForScreen(scan);
        SampleIdentifyActivity identify = follow(scan, SampleIdentifyActivity.class);
        assertEquals(fresh, text(identify, R.id.textSampleKitNo));

        // A fresh scan screen is used for the drafted kit. The third scan reuses it after a pause
        // and resume cycle.
        ActivityController<ScanKitActivity> controller = Robolectric.buildActivity(ScanKitActivity.class).setup();
        scan = controller.get();
        BarcodeDetector.scan(drafted);
        waitForScreen(scan);
        DraftActivity draft = follow(scan, DraftActivity.class);
        assertEquals(drafted, draft.getIntent().getStringExtra("barcode"));

        controller.pause().resume();
        // A submitted kit shows a dialog instead of starting a screen.
        BarcodeDetector.scan(submitted);
        assertEquals("The form for this sample has already been submitted. Kindly check the kit number and try again.",
                waitForDialog("The form for this sample"));
        answer(R.id.dialog_Action_ok);

        // A link without a ksn parameter counts as an unrecognized kit, and no screen is started.
        BarcodeDetector.scan("https://kits.example/register?id=12");
        waitForDialog("We can't recognize this kit number.");
        assertNull(shadowOf(scan).peekNextStartedActivity());
        answer(R.id.dialog_Action_ok);

        // Nothing listens on port 1, so the lookup fails and only a toast appears. After the
        // server starts again, scanning the same kit opens a screen, showing that the failure does
        // not block later scans.
        System.setProperty("portal.url", "http://127.0.0.1:1/");
        BarcodeDetector.scan(fresh);
        waitUntil("the failed lookup", () -> ShadowToast.getTextOfLatestToast() != null);
        startServer();
        BarcodeDetector.scan(fresh);
        waitForScreen(scan);
    }

    @Test
    public void kitByTyping() {
        String fresh = kit("T");
        ScanKitActivity scan = start(ScanKitActivity.class, null);
        EditText field = scan.findViewById(R.id.editKitNumber);
        // An empty field gives a toast without any lookup.
        scan.findViewById(R.id.btnKitNumber).performClick();
        assertEquals("Please enter the kit number.", ShadowToast.getTextOfLatestToast());

        // "9ABCDEF" is flagged on the field as soon as it is set. Submitting it still brings up
        // the unrecognized-kit dialog, and no screen is started.
        field.setText("9ABCDEF");
        assertNotNull(field.getError());
        scan.findViewById(R.id.btnKitNumber).performClick();
        waitForDialog("We can't recognize this kit number.");
        answer(R.id.dialog_Action_ok);
        assertNull(shadowOf(scan).peekNextStartedActivity());

        field.setText(fresh);
        scan.findViewById(R.id.btnKitNumber).performClick();
        waitForScreen(scan);
        SampleIdentifyActivity identify = follow(scan, SampleIdentifyActivity.class);
        assertEquals(fresh, text(identify, R.id.textSampleKitNo));
    }

    @Test
    public void systemKitNumber() {
        ScanKitActivity scan = start(ScanKitActivity.class, null);
        // The no-QR button shows a dialog holding a kit number that matches the app's kit regex.
        // OK opens the identify screen with that number.
        scan.findViewById(R.id.btnNoQRCode).performClick();
        waitUntil("kit number dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.legacyKitNo) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String kit = ((TextView) dialog.findViewById(R.id.legacyKitNo)).getText().toString();
        assertTrue(kit, kit.matches(context.getString(R.string.kit_number_regex)));

        tap(dialog, R.id.btn_OK);
        SampleIdentifyActivity identify = follow(scan, SampleIdentifyActivity.class);
        assertEquals(kit, text(identify, R.id.textSampleKitNo));
    }

    @Test
    public void unlockDraftWithItsEsn() {
        String drafted = kit("U");
        portalSample(drafted, "ESN2002", SubmitMode.SAVE);
        DraftActivity draft = typeKit(drafted, DraftActivity.class);

        // A wrong ESN gives a toast and no screen. The lowercase "esn2002" is accepted, so the
        // comparison ignores case.
        type(draft, R.id.editESN, "ESN1001");
        tap(draft, "Open draft");
        assertEquals("ESN doesn't match.Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(draft).peekNextStartedActivity());

        type(draft, R.id.editESN, "esn2002");
        tap(draft, "Open draft");
        assertTrue(draft.isFinishing());
        SampleIdentifyActivity identify = follow(draft, SampleIdentifyActivity.class);
        assertEquals(drafted, text(identify, R.id.textSampleKitNo));
        // The identify screen shows the draft's ESN in a dialog. Choosing to use the draft fills
        // the ESN field and makes the draft the current sample.
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals("ESN2002", ((TextView) found.findViewById(R.id.textEngineSerialNo)).getText().toString());
        tap(found, R.id.dialog_Action_use_draft);
        assertEquals("ESN2002", text(identify, R.id.editEnterEngineSN));
        assertEquals(drafted, AppState.currentSample.getSampleKitNo());
    }

    @Test
    public void identifyStoredEngineAndGoOn() {
        // The oil codes are fetched and a stored engine row is inserted before the identify screen
        // opens, so the screen can offer and apply them.
        AtomicReference<ResponseModel> oilCodes = new AtomicReference<>();
        NetworkService.getInstance().request(new OilCodesRequest(ApiVersion.V1), oilCodes::set);
        waitUntil("oil codes", () -> oilCodes.get() != null);
        MySoapDao dao = new MySoapDao(context);
        dao.openDatabase();
        // Going by the assertions below, index 3 is the aircraft serial, index 4 the tail number
        // and index 5 the aircraft model. Indexes 1 and 2 select the engine type and model.
        dao.insertEngineData(new String[]{"ESN1001", "1001", "12", "AS-77", "N77AB", "A320", "2024-01-01T00:00:00Z"});
        String kit = kit("I");
        SampleIdentifyActivity identify = typeKit(kit, SampleIdentifyActivity.class);

        AutoCompleteTextView esn = identify.findViewById(R.id.editEnterEngineSN);
        esn.requestFocus();
        // The prefix "ESN1" matches only the stored row, so the suggestion list has exactly one
        // entry. Picking it fills the type, model and aircraft fields from that row.
        esn.setText("ESN1");
        esn.showDropDown();
        ListView suggestions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("ESN1001", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ESN1001", esn.getText().toString());
        assertEquals("TF-400", selected(identify, R.id.spinnerSelectEngineType));
        assertEquals("TF-400-3B", selected(identify, R.id.spinnerSelectModelNo));
        assertEquals("AS-77", text(identify, R.id.editAircraftSerialNo));
        assertEquals("A320", text(identify, R.id.editAircraftModelNo));
        assertEquals("N77AB", text(identify, R.id.editAircraftTailNo));

        // The tail number is typed in lower case. After Next, the stored row holds it upper-cased
        // at index 4.
        type(identify, R.id.editAircraftTailNo, "n78ab");
        tap(identify, "Next");
        waitForScreen(identify);
        follow(identify, SampleDetailsActivity.class);
        assertTrue(AppState.engineDetails.getValidSerialNumber());
        assertEquals(kit, AppState.currentSample.getSampleKitNo());
        assertEquals("ESN1001", AppState.currentSample.getEngineSerialNumber());
        assertEquals("TF-400-3B", AppState.currentSample.getEngineModel().getName());
        dao.openDatabase();
        assertEquals("N78AB", dao.getEngineRecord("ESN1001")[4]);
        dao.close();
    }

    @Test
    public void identifyChecksUnknownSerialAndSavesDraft() {
        String kit = kit("N");
        SampleIdentifyActivity identify = typeKit(kit, SampleIdentifyActivity.class);
        // Next checks fields in a fixed order, one toast at a time: engine number, engine type,
        // engine model, then aircraft serial.
        tap(identify, "Next");
        assertEquals("Please  enter the engine number.", ShadowToast.getTextOfLatestToast());
        type(identify, R.id.editEnterEngineSN, "NEW7701");
        tap(identify, "Next");
        assertEquals("Please select engine type.", ShadowToast.getTextOfLatestToast());
        select(identify.findViewById(R.id.spinnerSelectEngineType), "AP-80");
        tap(identify, "Next");
        assertEquals("Please select engine model.", ShadowToast.getTextOfLatestToast());
        select(identify.findViewById(R.id.spinnerSelectModelNo), "AP-80-1");
        tap(identify, "Next");
        assertEquals("Please  enter the aircraft serial no.", ShadowToast.getTextOfLatestToast());
        // With AP-80 the empty aircraft serial blocks Next. With TF-700 it does not, and the
        // unknown serial leads on to the dialog below.
        select(identify.findViewById(R.id.spinnerSelectEngineType), "TF-700");
        select(identify.findViewById(R.id.spinnerSelectModelNo), "TF-700-1");

        tap(identify, "Next");
        waitForDialog("Engine Serial Number is not recognized.");
        // Answering yes closes the dialog and leaves the identify screen in front, with nothing
        // started.
        answer(R.id.dialog_Action_yes);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(identify).peekNextStartedActivity());

        // Saving shows a confirmation and then returns to the home screen. The new serial is
        // stored with "1002" in the type column, the same column that held "1001" in the row
        // inserted by the other test.
        tap(identify, "Save");
        waitForDialog("Your draft has been saved.");
        answer(R.id.dialog_Action_ok);
        follow(identify, HomeActivity.class);
        MySoapDao dao = new MySoapDao(context);
        dao.openDatabase();
        assertEquals("1002", dao.getEngineRecord("NEW7701")[1]);
        dao.close();

        // Typing the same kit again now routes to the draft screen, which holds the saved ESN.
        typeKit(kit, DraftActivity.class);
        assertEquals("NEW7701", AppState.selectedSample.getEngineSerialNumber());
    }
}
