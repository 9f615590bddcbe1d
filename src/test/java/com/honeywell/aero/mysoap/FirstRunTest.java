/*
 * Walks through a first run of the app. The user accepts the EULA and fills in and validates the
 * profile; saving it fetches engine types and oil codes from the portal. Fleet setup then either
 * skips or stores an aircraft with its engines, Home asks for usage-tracking consent, and Back
 * asks before exiting. Each test starts with the cached equipment hierarchy and oil codes cleared,
 * along with their versions, the active aircraft and the current sample. profileScreen accepts the
 * EULA and fills the profile, and savedProfileThenFleetSetup builds on it to reach fleet setup, so
 * each test changes only what it exercises.
 */
package com.honeywell.aero.mysoap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.FleetInfo;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.ui.activity.EULAActivity;
import com.honeywell.aero.mysoap.ui.activity.FleetConfigActivity;
import com.honeywell.aero.mysoap.ui.activity.HomeActivity;
import com.honeywell.aero.mysoap.ui.activity.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends AppTestBase {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AppState.engineTypeList = null;
        AppState.oilCodeList = null;
        // Both versions start at 0. profileSaveGoesOnWhenCachesAreCurrent sets them to the
        // portal's versions instead.
        AppState.equipmentHierarchyVersion = 0;
        AppState.oilCodesVersion = 0;
        AppState.activeAircraft = null;
        AppState.currentSample = null;
    }

    /** Replaces the text the way the keyboard does, which also takes away an error shown on the field. */
    private static void retype(EditText field, String text) {
        // Focus plus a full selection makes the committed text replace the whole old value, as
        // typing over a selection would.
        field.requestFocus();
        Selection.selectAll(field.getText());
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    private Profile storedProfile() {
        MySoapDao dao = new MySoapDao(context);
        dao.openDatabase();
        Profile profile = dao.getCurrentProfile();
        dao.close();
        return profile;
    }

    /** The profile screen of a first run, after the user has accepted the EULA. */
    private ProfileActivity profileScreen() {
        // Without this flag the profile screen opens the EULA first, as
        // eulaContinuesOnlyWhenAgreed shows.
        prefs.edit().putBoolean("Eula Accepted", true).commit();
        ProfileActivity profile = start(ProfileActivity.class, new Intent(context, ProfileActivity.class));
        // Middle name, second address line and fax are left untyped.
        type(profile, R.id.editCompanyName, "Acme Air");
        type(profile, R.id.editFirstName, "Jane");
        type(profile, R.id.editLastName, "Doe");
        type(profile, R.id.editEmailId, "jane@acme.example");
        type(profile, R.id.editAddressLine1, "1 Main St");
        type(profile, R.id.editCity, "Phoenix");
        type(profile, R.id.editPostalCode, "85001");
        type(profile, R.id.editState, "AZ");
        type(profile, R.id.autoCompleteCountryTextView, "United States");
        type(profile, R.id.editMobileNo, "5551234567");
        return profile;
    }

    private FleetConfigActivity savedProfileThenFleetSetup() {
        ProfileActivity profile = profileScreen();
        profile.findViewById(R.id.btnSave).performClick();
        // Fleet setup starts only after the save has finished its work with the portal, so the
        // test polls for the start request. peek leaves the request in place for follow to take.
        waitUntil("fleet setup to open", () -> shadowOf(profile).peekNextStartedActivity() != null);
        return follow(profile, FleetConfigActivity.class);
    }


    private static void fillEngine(FleetConfigActivity fleet, int layoutId, String type, String model, String esn) {
        View row = fleet.findViewById(layoutId);
        // select waits for each entry to appear, which covers a model list that is filled only
        // after the type is chosen.
        select(row.findViewById(R.id.spinnerSelectEngineType), type);
        select(row.findViewById(R.id.spinnerSelectModelNo), model);
        ((EditText) row.findViewById(R.id.editEnterEngineSN)).setText(esn);
    }

    private static void typeAircraft(FleetConfigActivity fleet) {
        // The tail number is typed in lower case, and the save test expects it stored in upper
        // case.
        type(fleet, R.id.editAircraftTailNo, "n321fr");
        type(fleet, R.id.editAircraftSerialNo, "SN-77");
        type(fleet, R.id.editAircraftModelNo, "Jet 9");
    }

    @Test
    public void eulaContinuesOnlyWhenAgreed() {
        ProfileActivity profile = start(ProfileActivity.class, new Intent(context, ProfileActivity.class));
        EULAActivity eula = follow(profile, EULAActivity.class);
        WebView page = eula.findViewById(R.id.content_eula);
        assertEquals("file:///android_asset/eula.html", shadowOf(page).getLastLoadedUrl());

        CheckBox agree = eula.findViewById(R.id.checkBox_Agree);
        Button continueButton = eula.findViewById(R.id.btnContinueEula);
        // Continue is clickable only while the box is checked. Toggling the box alone never writes
        // the accepted flag.
        assertFalse(continueButton.isClickable());
        agree.performClick();
        assertTrue(continueButton.isClickable());
        agree.performClick();
        assertFalse(continueButton.isClickable());
        assertFalse(prefs.getBoolean("Eula Accepted", false));

        agree.performClick();
        // Only Continue, pressed with the box checked, stores the accepted flag and closes the
        // EULA.
        continueButton.performClick();
        assertTrue(prefs.getBoolean("Eula Accepted", false));
        assertTrue(eula.isFinishing());
    }

    @Test
    public void profileSetupValidatesSavesFetchesAndOpensFleetSetup() {
        ProfileActivity profile = profileScreen();
        type(profile, R.id.editCompanyName, "");
        profile.findViewById(R.id.btnSave).performClick();
        // An empty company name stops the save with a toast.
        assertEquals("Please enter Company Name.", ShadowToast.getTextOfLatestToast());

        type(profile, R.id.editCompanyName, "Acme Air");
        type(profile, R.id.editEmailId, "jane@acme");
        profile.findViewById(R.id.btnSave).performClick();
        // A malformed email is shown as a field error. Nothing is stored, and the profile-setup
        // flag is not cleared.
        assertEquals("Invalid Email Id", ((EditText) profile.findViewById(R.id.editEmailId)).getError().toString());
        assertNull(storedProfile());
        assertTrue(prefs.getBoolean(context.getString(R.string.profile_setup), true));

        // Uses retype rather than type, so the email field's error is cleared the way keyboard
        // input clears it.
        retype(profile.findViewById(R.id.editEmailId), "jane@acme.example");
        profile.findViewById(R.id.btnSave).performClick();
        waitUntil("fleet setup to open", () -> shadowOf(profile).peekNextStartedActivity() != null);
        FleetConfigActivity fleet = follow(profile, FleetConfigActivity.class);
        // Fleet setup opened after the profile save is marked as a first-time run.
        assertTrue(fleet.getIntent().getBooleanExtra("isFirstTime", false));
        assertTrue(profile.isFinishing());

        Profile stored = storedProfile();
        assertEquals("Acme Air", stored.getCompanyName());
        assertEquals("jane@acme.example", stored.getEmailId());
        assertEquals("United States", stored.getCountry());
        assertFalse(prefs.getBoolean(context.getString(R.string.profile_setup), true));
        // Clears the in-memory lists so the loads below cannot just return those fields.
        AppState.engineTypeList = null;
        AppState.oilCodeList = null;
        EngineTypeList engineTypes = EngineTypeList.Companion.loadEngineTypeList(context);
        // The portal serves version 3 of the equipment hierarchy with six engine types, and
        // version 2 of the oil codes with three entries.
        assertEquals(3, engineTypes.getVersion());
        assertEquals(6, engineTypes.getEngineTypeMap().size());
        OilCodeList oilCodes = OilCodeList.Companion.loadOilCodeList(context);
        assertEquals(2, oilCodes.getVersion());
        assertEquals(3, oilCodes.getOilCodes().size());
    }

    @Test
    public void profileSaveGoesOnWhenCachesAreCurrent() {
        // Saving must still reach fleet setup when both cached lists are already at the portal's
        // versions, 3 and 2.
        AppState.equipmentHierarchyVersion = 3;
        AppState.oilCodesVersion = 2;
        new EngineTypeList(new HashMap<>(), 3).save(context);
        new OilCodeList(new ArrayList<>(), 2).save(context);

        savedProfileThenFleetSetup();
    }

    @Test
    public void profileCancelAsksBeforeLeaving() {
        ProfileActivity profile = profileScreen();
        profile.findViewById(R.id.btnCancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit from App?", ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
        // Answering no keeps the screen open. Answering yes finishes it, and no profile is stored.
        dialog.findViewById(R.id.dialog_Action_no).performClick();
        assertFalse(profile.isFinishing());

        profile.findViewById(R.id.btnCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Action_yes).performClick();
        assertTrue(profile.isFinishing());
        assertNull(storedProfile());
    }

    @Test
    public void fleetSetupSkipGoesHomeWithoutSaving() {
        FleetConfigActivity fleet = savedProfileThenFleetSetup();
        typeAircraft(fleet);
        fillEngine(fleet, R.id.enginelayout1, "TF-400", "TF-400-3B", "ESN1001");

        // Looked up inside the toolbar. On fleet setup this button reads Skip.
        Button skip = fleet.findViewById(R.id.toolbar).findViewById(R.id.btnSave);
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        follow(fleet, HomeActivity.class);
        assertTrue(fleet.isFinishing());
        // Skip goes Home and discards the typed aircraft and engine, so no fleet entry is stored.
        assertTrue(storedFleet().isEmpty());
    }

    @Test
    public void fleetSetupSaveStoresAircraftAndGoesHome() {
        FleetConfigActivity fleet = savedProfileThenFleetSetup();
        typeAircraft(fleet);
        fillEngine(fleet, R.id.enginelayout1, "TF-400", "TF-400-3B", "ESN1001");
        // Adds a second engine row, which the layout holds as enginelayout2.
        fleet.findViewById(R.id.add_engine).findViewById(R.id.buttonAdd).performClick();
        fillEngine(fleet, R.id.enginelayout2, "AP-80", "AP-80-1", "APU5001");
        ((CheckBox) fleet.findViewById(R.id.enginelayout2).findViewById(R.id.checkBox)).performClick();

        ((ViewGroup) fleet.findViewById(R.id.bottomSaveLayout)).getChildAt(0).performClick();
        follow(fleet, HomeActivity.class);

        List<FleetInfo> stored = storedFleet();
        assertEquals(1, stored.size());
        FleetInfo aircraft = stored.get(0);
        // The tail number was typed in lower case and is stored upper-cased.
        assertEquals("N321FR", aircraft.getTailNumber());
        assertEquals("SN-77", aircraft.getSerialNumber());
        assertEquals("Jet 9", aircraft.getModelNumber());
        List<String> engines = new ArrayList<>();
        for (FleetEngineInfo engine : aircraft.getEngines()) {
            engines.add(engine.getSerialNumber() + " " + engine.getEngineType().getName() + " "
                    + engine.getModelNumber().getName() + " " + engine.getApuFlag());
        }
        // Sorted so the check does not depend on the order the engines come back from the
        // database.
        engines.sort(null);
        // The APU flag is 1 for the engine whose box was ticked and -1 for the engine left
        // unticked.
        assertEquals("[APU5001 AP-80 AP-80-1 1, ESN1001 TF-400 TF-400-3B -1]", engines.toString());
    }

    @Test
    public void trackingConsentIsStoredAndApplied() {
        setUpProfile();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // Analytics starts opted out before any consent is given.
        assertTrue(analytics.appOptOut);
        // The showAnalytics extra makes Home show the tracking-consent dialog when it starts.
        HomeActivity home = start(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("showAnalytics", true));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString().contains("usage information"));
        dialog.findViewById(R.id.dialog_Action_yes).performClick();
        // Yes stores trackingPreference false, opts analytics in and closes only the dialog,
        // leaving Home running.
        assertFalse(prefs.getBoolean("trackingPreference", true));
        assertFalse(analytics.appOptOut);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void backOnHomeAsksThenExits() {
        setUpProfile();
        HomeActivity home = start(HomeActivity.class, new Intent(context, HomeActivity.class));
        // Back does not close Home straight away. The exit prompt has to be confirmed first.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit from App?", ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
        assertFalse(home.isFinishing());
        dialog.findViewById(R.id.dialog_Action_yes).performClick();
        assertTrue(home.isFinishing());
    }
}
