/*
 * Checks the screens reached from the Home drawer and from Settings. Each drawer row must start
 * its screen, and edited profile data must survive in the database. The SOAP Labs list must sort
 * by distance after a location fix and must handle a denied location permission, including after a
 * failed fetch. The analytics switch must store and apply its choice, About must show the version
 * and open the EULA read-only, and the FAQ must keep one group open. Before each test the cached
 * lab list and its version are cleared and a finished first-run profile is stored, so Home opens
 * directly. Lists are measured and laid out by hand so their rows exist as child views.
 */
package com.honeywell.aero.mysoap;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.model.FaqContent;
import com.honeywell.aero.mysoap.model.LabLocationList;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.ui.activity.AboutUsActivity;
import com.honeywell.aero.mysoap.ui.activity.ContactUsActivity;
import com.honeywell.aero.mysoap.ui.activity.EULAActivity;
import com.honeywell.aero.mysoap.ui.activity.FAQctivity;
import com.honeywell.aero.mysoap.ui.activity.HomeActivity;
import com.honeywell.aero.mysoap.ui.activity.MyFleetActivity;
import com.honeywell.aero.mysoap.ui.activity.ProfileActivity;
import com.honeywell.aero.mysoap.ui.activity.SettingsActivity;
import com.honeywell.aero.mysoap.ui.activity.SoapLabsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends AppTestBase {

    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // Clears the lab list and its version so that no list from an earlier test is left in
        // memory.
        AppState.labLocationList = null;
        AppState.labLocationsVersion = 0;
        setUpProfile();
    }

    /**
     * A list creates its row views only during layout. Measuring at exactly 1080 by 5000 pixels
     * and laying out at that size gives room for every row these tests read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    private static void tapRow(AdapterView<?> list, int position) {
        layout(list);
        // The child index is the adapter position minus the first visible position. With the list
        // laid out from the top this is the position itself, so position 2 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static HomeActivity home() {
        return start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        HomeActivity home = home();
        ListView drawer = home.findViewById(R.id.left_drawer);
        String[] labels = {"Profile", "My Fleet", "SOAP Labs", "Settings", "Contact Us", "FAQ"};
        Class<?>[] screens = {ProfileActivity.class, MyFleetActivity.class, SoapLabsActivity.class,
                SettingsActivity.class, ContactUsActivity.class, FAQctivity.class};
        layout(drawer);
        for (int i = 0; i < labels.length; i++) {
            // Labelled items start at drawer position 2, so label i sits at row i+2: Profile at 2
            // and FAQ at 7.
            assertEquals(labels[i], text(drawer.getChildAt(i + 2), R.id.textCellItem));
            tapRow(drawer, i + 2);
            // Each tap records one start request, and taking it off here leaves the next iteration
            // with only its own.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(labels[i], screens[i].getName(), next.getComponent().getClassName());
        }
        // Row 6 is Contact Us, label index 4. This time the request is followed, so the screen
        // really starts.
        tapRow(drawer, 6);
        ContactUsActivity contact = follow(home, ContactUsActivity.class);
        assertEquals("Contact Us", contact.getSupportActionBar().getTitle().toString());
        // The first child of the content root is the inflated layout, and its second child is
        // expected to hold the contact text.
        ViewGroup screen = (ViewGroup) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.contact_us_text), ((TextView) screen.getChildAt(1)).getText().toString());
    }

    @Test
    public void editedProfileIsStoredAndShownTheSameAfterARestart() throws Exception {
        HomeActivity home = home();
        // Row 2 is Profile, and its fields start with the stored fixture values.
        tapRow(home.findViewById(R.id.left_drawer), 2);
        ProfileActivity profile = follow(home, ProfileActivity.class);
        assertEquals("Acme Air", text(profile, R.id.editCompanyName));
        assertEquals("jane@acme.example", text(profile, R.id.editEmailId));

        int[] ids = {R.id.editCompanyName, R.id.editFirstName, R.id.editMiddleName, R.id.editLastName, R.id.editEmailId,
                R.id.editAddressLine1, R.id.editAddressLine2, R.id.editCity, R.id.editPostalCode, R.id.editState,
                R.id.autoCompleteCountryTextView, R.id.editMobileNo, R.id.editFaxNo};
        String[] typed = {"Beta Jets", "John", "Q", "Roe", "john@beta.example", "2 Hangar Rd", "Bay 4", "Tucson",
                "85701", "AZ", "United States", "5559876543", "5550001111"};
        // Every field gets a new value, including those the fixture left empty, so a value that is
        // not saved would show up in the restart check.
        for (int i = 0; i < ids.length; i++) ((TextView) profile.findViewById(ids[i])).setText(typed[i]);
        // Save is looked up inside the scroll view, so only a button with this id within that view
        // is clicked.
        profile.findViewById(R.id.profile_scroll_view).findViewById(R.id.btnSave).performClick();

        assertEquals("Profile has been updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        MySoapDao dao = new MySoapDao(app);
        dao.openDatabase();
        Profile stored = dao.getCurrentProfile();
        dao.close();
        assertEquals("John Q Roe", stored.getFirstName() + " " + stored.getMiddleName() + " " + stored.getLastName());
        assertEquals("5550001111", stored.getFaxNo());

        // Blanks every String field of the Profile instance held by Profile.Companion. The values
        // shown after the restart then cannot come from that in-memory copy and must be read back
        // from the database.
        for (Field field : Profile.class.getDeclaredFields()) {
            if (field.getType() != String.class) continue;
            field.setAccessible(true);
            field.set(Profile.Companion.getInstance(), "");
        }
        HomeActivity restarted = home();
        tapRow(restarted.findViewById(R.id.left_drawer), 2);
        ProfileActivity again = follow(restarted, ProfileActivity.class);
        for (int i = 0; i < ids.length; i++) assertEquals(typed[i], text(again, ids[i]));
    }

    private SoapLabsActivity startLabs() {
        SoapLabsActivity labs = start(SoapLabsActivity.class, new Intent(app, SoapLabsActivity.class));
        ListView list = labs.findViewById(R.id.locationsList);
        // The list is considered loaded once its adapter holds all three labs from the portal.
        waitUntil("the lab list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return labs;
    }

    @Test
    public void labsShowTheirDistanceNearestFirstAfterALocationFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SoapLabsActivity labs = startLabs();
        ListView list = labs.findViewById(R.id.locationsList);
        Location honolulu = new Location(LocationManager.GPS_PROVIDER);
        honolulu.setLatitude(21.3069);
        honolulu.setLongitude(-157.8583);
        honolulu.setTime(System.currentTimeMillis());
        // Simulates a GPS fix in Honolulu. Idling then delivers it to the screen, which fills in
        // the distances and orders the rows.
        shadowOf(labs.getSystemService(LocationManager.class)).simulateLocation(honolulu);
        shadowOf(Looper.getMainLooper()).idle();

        layout(list);
        List<String> names = new ArrayList<>();
        List<Double> miles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(text(row, R.id.labName));
            assertEquals(View.VISIBLE, row.findViewById(R.id.text_distance).getVisibility());
            // The " MI AWAY" suffix is stripped from each distance label to leave a number for
            // comparison.
            miles.add(Double.parseDouble(text(row, R.id.text_distance).replace(" MI AWAY", "")));
        }
        assertEquals(List.of("Example Oil Lab North", "Example Oil Lab Asia", "Example Oil Lab Europe"), names);
        // Distances must be strictly increasing, so the nearest lab comes first.
        assertTrue(miles.toString(), miles.get(0) < miles.get(1) && miles.get(1) < miles.get(2));
        // The nearest lab must be 2900 miles away give or take 100, that is between 2800 and 3000.
        assertEquals(2900, miles.get(0), 100);
        assertEquals("Address not found.Try again later.", text(labs, R.id.btnLocation));
    }

    @Test
    public void deniedLocationPermissionOffersTheAppSettings() {
        SoapLabsActivity labs = startLabs();
        // With no permission granted, the screen requests it with code 4, and the test answers
        // with that same code.
        assertEquals(4, shadowOf(labs).getLastRequestedPermission().requestCode);
        // Takes one start request off the queue, so the request read after the dialog click is the
        // Settings one.
        shadowOf(labs).getNextStartedActivity();
        labs.onRequestPermissionsResult(4, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In the denial dialog the negative button is the one labelled Settings.
        Button settings = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Settings", settings.getText().toString());
        settings.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(labs).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The intent names this app through a package: URI, which opens the app's details page in
        // the system settings.
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }

    @Test
    public void labListArrivingAfterLeavingStartsLocationUpdatesOnlyOnReturn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() followed by pause() leaves the screen paused while the lab list fetch may still
        // be running.
        ActivityController<SoapLabsActivity> controller = Robolectric.buildActivity(SoapLabsActivity.class).setup().pause();
        // Waits until the lab list can be loaded, which happens while the screen is still paused.
        waitUntil("the lab list", () -> LabLocationList.Companion.loadLabLocationList(app) != null);
        LocationManager manager = app.getSystemService(LocationManager.class);
        // No location listener is registered while paused, even though the list has arrived. Only
        // resume() registers one.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deniedLocationPermissionAfterAFailedLabFetchMarksTheButton() {
        // Points the portal at a local address where nothing answers, so the lab fetch fails.
        // startServer sets the property back before the next test.
        System.setProperty("portal.url", "http://127.0.0.1:1/");
        SoapLabsActivity labs = start(SoapLabsActivity.class, new Intent(app, SoapLabsActivity.class));
        // The failed fetch is reported by a toast, so the first toast marks the fetch as finished.
        waitUntil("the failed lab fetch", () -> ShadowToast.getLatestToast() != null);
        labs.onRequestPermissionsResult(4, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Answering the denial dialog with its positive button keeps the permission denied, and
        // the location button then reports that no location can be retrieved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location can't be retrieved.", text(labs, R.id.btnLocation));
    }

    @Test
    public void analyticsSwitchStoresTheChoiceAndAppliesIt() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        ListView list = settings.findViewById(R.id.listViewSettings);
        layout(list);
        // Row 1 of the settings list holds the analytics switch, which starts unchecked in a fresh
        // test.
        Switch analytics = list.getChildAt(1).findViewById(R.id.analyticSwitch);
        assertFalse(analytics.isChecked());

        analytics.performClick();
        // Each read uses the opposite default, so it passes only if the value was really written.
        // Checking the switch stores trackingPreference false and clears appOptOut. Unchecking
        // stores true and sets it, so the two flags always end up equal.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("trackingPreference", true));
        assertFalse(GoogleAnalytics.getInstance(app).appOptOut);
        analytics.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("trackingPreference", false));
        assertTrue(GoogleAnalytics.getInstance(app).appOptOut);
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensTheEulaReadOnly() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        ListView settingsList = settings.findViewById(R.id.listViewSettings);
        layout(settingsList);
        // Row 0 of the settings list opens About.
        settingsList.getChildAt(0).performClick();
        AboutUsActivity about = follow(settings, AboutUsActivity.class);

        ListView list = about.findViewById(R.id.listViewSettings);
        layout(list);
        assertEquals("App Name", text(list.getChildAt(0), R.id.textTitle));
        assertFalse(text(list.getChildAt(0), R.id.textTitleInfo).isEmpty());
        // Row 1 shows the version as a title and a value, which joined read as the expected line.
        assertEquals("Software Version 1.0(1)", text(list.getChildAt(1), R.id.textTitle) + " " + text(list.getChildAt(1), R.id.textTitleInfo));
        // Row 2 opens the EULA.
        list.getChildAt(2).performClick();
        EULAActivity eula = follow(about, EULAActivity.class);

        // Opened from About, the EULA hides the agree box and Continue so it can only be read. The
        // cross button closes it.
        assertEquals(View.GONE, eula.findViewById(R.id.checkBox_Agree).getVisibility());
        assertEquals(View.GONE, eula.findViewById(R.id.btnContinueEula).getVisibility());
        eula.findViewById(R.id.btnCross).performClick();
        assertTrue(eula.isFinishing());
    }

    @Test
    public void faqKeepsOneQuestionOpen() {
        FAQctivity faq = start(FAQctivity.class, new Intent(app, FAQctivity.class));
        ExpandableListView list = faq.findViewById(R.id.fqaListView);
        // The list shows the questions in the key order of the FAQ map, so the expected order is
        // read from the same map.
        List<String> questions = new ArrayList<>(FaqContent.getFaqs().keySet());
        layout(list);
        for (int i = 0; i < questions.size(); i++) assertEquals(questions.get(i), text(list.getChildAt(i), R.id.fqaListTitle));

        tapRow(list, 0);
        // While group 0 is open its answers sit between the two headers, so group 1's flat
        // position is looked up rather than assumed to be 1. Tapping group 1 also collapses group
        // 0.
        tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        // With only group 1 open, rows 0 and 1 are the two headers and rows 2 and 3 are the first
        // two answer lines of group 1.
        layout(list);
        List<String> answer = FaqContent.getFaqs().get(questions.get(1));
        assertEquals(answer.get(0), text(list.getChildAt(2), R.id.fqaListItemTitle));
        assertEquals(answer.get(1), text(list.getChildAt(3), R.id.fqaListItemTitle));
    }
}
