/*
 * Robolectric tests of the home screen's two sample tabs, run against the in-process PortalServer.
 * Each test first creates samples through the app's own SampleSubmitRequest, using send or
 * ownFirst. It then starts HomeActivity with startHome and reads what the tabs render through
 * list, rows and kits, where tab 0 holds sent samples and tab 1 drafts. The @Before method
 * replaces every AppState sample list, zeroes the cached versions, sets the portal's stage step to
 * zero and reloads the DAO; @After puts the step back to 60 seconds. Tests that need a sample to
 * move on set a one-second step and then wait in real time before opening the screen.
 */
package com.honeywell.aero.mysoap;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.SampleSubmitRequest;
import com.honeywell.aero.mysoap.api.SaveAndSubmitResponse;
import com.honeywell.aero.mysoap.api.SubmitMode;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.LabLocationList;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.SampleType;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.ui.activity.HomeActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleIdentifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest extends AppTestBase {

    /**
     * Appended to every kit number so that two kits made within the same nanoTime reading still
     * differ; being static, it keeps counting across all tests of the class.
     */
    private static int kitCounter;
    private Context context;

    @Before
    public void reset() {
        context = RuntimeEnvironment.getApplication();
        // Fresh list objects rather than clear(), so every test starts from empty AppState lists
        // whatever the previous test left in them.
        AppState.pendingSamples = new ArrayList<>();
        AppState.draftSamples = new ArrayList<>();
        AppState.orgSubmittedSamples = new ArrayList<>();
        AppState.orgDraftSamples = new ArrayList<>();
        AppState.ownSubmittedSamples = new ArrayList<>();
        AppState.ownDraftSamples = new ArrayList<>();
        // A parsed sample-list reply overwrites these versions (see ModelRulesTest), so zero lets
        // the no-device-key test prove that no reply arrived.
        AppState.equipmentHierarchyVersion = AppState.oilCodesVersion = AppState.labLocationsVersion = 0;
        resetAppState();
        // With a zero step a sent sample is still listed as In Transit, which the first and the
        // in-transit tests rely on.
        PortalServer.setStageStepSeconds(0);
        setUpProfile();
        // reload reads stored rows such as the profile back into memory, so it has to run after
        // setUpProfile has stored them.
        new MySoapDao(context).reload();
    }

    @After
    public void restoreStageSteps() {
        // Puts back the 60-second step so the zero or one-second step set here does not carry into
        // other test classes that share the portal.
        PortalServer.setStageStepSeconds(60);
    }

    private static String kit() {
        // "HL", then nanoTime modulo 100000000 in base 36 upper-cased, then the counter; for
        // example a remainder of 12345 gives "9IX", so the first kit is "HL9IX0".
        return "HL" + Long.toString(System.nanoTime() % 100000000L, 36).toUpperCase() + (kitCounter++);
    }

    /** Saves or submits a sample through the app's own request; returns the device key it was stored under. */
    private static String send(SubmitMode mode, String kit, String esn, String deviceKey) {
        // Builds the smallest sample the portal accepts: kit, Routine type, ESN, one engine type
        // and a lab code.
        OilSample sample = new OilSample();
        sample.setSampleKitNo(kit);
        sample.setSampleType(SampleType.Routine);
        sample.setEngineSerialNumber(esn);
        sample.setEngineType(new EngineType(1001, "TF-400", 100, "Turbofan"));
        sample.setLabCode("LAB01");
        // The request takes no sample argument, so the sample reaches it through
        // AppState.currentSample, which must be set before the request is built.
        AppState.currentSample = sample;
        // The callback may fire on another thread; waitUntil polls this holder until it is filled.
        AtomicReference<SaveAndSubmitResponse> reply = new AtomicReference<>();
        NetworkService.getInstance().request(new SampleSubmitRequest(mode, deviceKey, ApiVersion.V2),
                r -> reply.set((SaveAndSubmitResponse) r));
        waitUntil(mode + " of " + kit, () -> reply.get() != null);
        // The portal's message is the assertion message, so a rejected save or submit fails with
        // the portal's own reason.
        assertEquals(reply.get().getMessage(), ResponseCode.SUCCEED, reply.get().getStatus());
        return reply.get().getDeviceKey();
    }

    /** A first sample from this device: the portal hands out the key, which the app stores. */
    private String ownFirst(SubmitMode mode, String kit, String esn) {
        // An empty device key asks the portal for a new one; the key returned is then stored as
        // this device's key.
        String key = send(mode, kit, esn, "");
        // Only with a stored key does the home screen request samples at all, as the no-device-key
        // test shows.
        PreferenceStore.getInstance().setDeviceKey(context, key);
        return key;
    }

    private static RecyclerView list(HomeActivity home, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds only tabs the pager has already created.
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        return f.getView().findViewById(R.id.list);
    }

    /** The kit numbers of the rows shown in a tab. */
    private static List<String> kits(HomeActivity home, int tab) {
        List<String> out = new ArrayList<>();
        // Field 1 of the "ESN|kit|stage|type|date" row is the kit number.
        for (String row : rows(home, tab)) out.add(row.split("\\|")[1]);
        return out;
    }

    /** Each shown row as "ESN|kit|stage|type|date". */
    private static List<String> rows(HomeActivity home, int tab) {
        RecyclerView list = list(home, tab);
        List<String> out = new ArrayList<>();
        // A hidden list means the empty message is showing, so no rows are reported.
        if (list.getVisibility() != View.VISIBLE) return out;
        // RecyclerView only creates child views after a measure and layout; 1080 by 5000 pixels is
        // tall enough to hold every row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Expanded detail rows have no kit-number view, so they are skipped here and only
            // sample rows are listed.
            if (row.findViewById(R.id.textKitNo) == null) continue;
            out.add(text(row, R.id.textEngineSerialNo) + "|" + text(row, R.id.textKitNo) + "|" + text(row, R.id.textStatus)
                    + "|" + text(row, R.id.textType) + "|" + text(row, R.id.textDate));
        }
        return out;
    }

    private HomeActivity startHome() {
        HomeActivity home = start(HomeActivity.class, new Intent(context, HomeActivity.class));
        // Waits until either tab has at least one item, so a test whose tabs stay empty cannot use
        // this helper and calls start directly.
        waitUntil("the sample list", () -> list(home, 0).getAdapter().getItemCount() + list(home, 1).getAdapter().getItemCount() > 0);
        return home;
    }

    @Test
    public void listsShowSentAndDraftSamplesAndRefreshCaches() {
        String sent = kit(), draft = kit();
        // The sent sample obtains and stores the key; the draft is then saved under that same key
        // so both count as this device's own.
        String key = ownFirst(SubmitMode.SUBMIT, sent, "ESN" + sent);
        send(SubmitMode.SAVE, draft, "ESN" + draft, key);

        // Version-1 reference lists are stored so that opening the home screen has to fetch the
        // newer versions 3, 2 and 4 waited for below.
        new EngineTypeList(new HashMap<>(), 1).save(context);
        new OilCodeList(new ArrayList<>(), 1).save(context);
        new LabLocationList(new ArrayList<>(), 1).save(context);

        HomeActivity home = startHome();
        // Today in the default locale's "dd MMM yyyy" pattern, which is the date the rows are
        // expected to show.
        String today = new SimpleDateFormat("dd MMM yyyy").format(new Date());
        waitUntil("the newer reference lists", () -> EngineTypeList.Companion.loadEngineTypeList(context).getVersion() == 3
                && OilCodeList.Companion.loadOilCodeList(context).getVersion() == 2
                && LabLocationList.Companion.loadLabLocationList(context).getVersion() == 4);

        assertEquals(List.of("ESN" + sent + "|" + sent + "|In Transit|Routine|" + today), rows(home, 0));
        assertEquals(List.of("ESN" + draft + "|" + draft + "|Draft|Routine|" + today), rows(home, 1));
    }

    @Test
    public void withoutDeviceKeyNothingIsRequestedAndTheListsShowTheEmptyMessage() {
        // Started directly because no item ever appears here, so startHome would wait forever.
        HomeActivity home = start(HomeActivity.class, new Intent(context, HomeActivity.class));
        // No loading dialog means no request was even started.
        assertNull("no loading for a request", ShadowDialog.getLatestDialog());
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(View.GONE, list(home, tab).getVisibility());
            TextView empty = ((View) list(home, tab).getParent()).findViewById(R.id.nodatamsg);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals("No samples", empty.getText().toString());
        }
        // Still zero shows that no sample-list reply was parsed.
        assertEquals(0, AppState.equipmentHierarchyVersion);
    }

    @Test
    public void orgToggleSwitchesToTheOrganisationsSamples() {
        String otherSent = kit(), otherDraft = kit(), mine = kit(), myDraft = kit();
        // Sent with an empty key each time, so the portal issues new keys that are never stored
        // and these samples belong to another device in the same organisation.
        send(SubmitMode.SUBMIT, otherSent, "ESN" + otherSent, "");
        send(SubmitMode.SAVE, otherDraft, "ESN" + otherDraft, "");
        String key = ownFirst(SubmitMode.SUBMIT, mine, "ESN" + mine);
        send(SubmitMode.SAVE, myDraft, "ESN" + myDraft, key);
        // A one-second step and a wait past 1.2 seconds move the own sample beyond In Transit;
        // with all own samples in transit the toggle only shows a notice, as the next test shows.
        PortalServer.setStageStepSeconds(1);
        long submitted = System.currentTimeMillis();
        waitUntil("the first stage step", () -> System.currentTimeMillis() - submitted > 1200);

        HomeActivity home = startHome();
        Switch toggle = home.findViewById(R.id.orgToggleSwitch);
        assertEquals(List.of(mine), kits(home, 0));
        toggle.performClick();
        assertTrue(toggle.isChecked());
        // containsAll, not equals, because the portal's organisation list also holds samples sent
        // by earlier tests.
        assertTrue(kits(home, 0).containsAll(List.of(otherSent, mine)));
        toggle.performClick();
        assertEquals(List.of(mine), kits(home, 0));

        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling the main looper lets the pager create and attach the drafts tab before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(myDraft), kits(home, 1));
        toggle.performClick();
        assertTrue(kits(home, 1).containsAll(List.of(otherDraft, myDraft)));
        // The organisation drafts tab must not mix in sent samples.
        assertFalse(kits(home, 1).contains(otherSent));
    }

    @Test
    public void orgToggleWhileOwnSamplesAreAllInTransitShowsTheNoticeAndSwitchesBack() {
        String mine = kit();
        ownFirst(SubmitMode.SUBMIT, mine, "ESN" + mine);
        HomeActivity home = startHome();
        Switch toggle = home.findViewById(R.id.orgToggleSwitch);
        // The only own sample is still In Transit, since the step is zero.
        toggle.performClick();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(((TextView) notice.findViewById(R.id.dialog_info)).getText().toString()
                .startsWith("Samples from your organization will be available"));
        // Dismissing the notice must also switch the toggle back off and keep the own list.
        notice.findViewById(R.id.dialog_Action_ok).performClick();
        assertFalse(toggle.isChecked());
        assertEquals(List.of(mine), kits(home, 0));
    }

    @Test
    public void searchFiltersTheVisibleTabByEsn() {
        String a = kit(), b = kit();
        String key = ownFirst(SubmitMode.SUBMIT, a, "QXA" + a);
        send(SubmitMode.SUBMIT, b, "ZYB" + b, key);
        HomeActivity home = startHome();
        SearchView search = home.findViewById(R.id.editTextSearch);
        // The SearchView is expanded first so that the query text is applied.
        search.setIconified(false);

        // The first six lower-case characters of the ESN, for example "qxahl9" for kit "HL9IX0",
        // match only sample a, which shows the search ignores case.
        search.setQuery(("qxa" + a).substring(0, 6).toLowerCase(), false);
        assertEquals(List.of(a), kits(home, 0));
        search.setQuery("nothing-like-it", false);
        assertEquals(List.of(), kits(home, 0));
        assertEquals(View.VISIBLE, ((View) list(home, 0).getParent()).findViewById(R.id.nodatamsg).getVisibility());
        search.setQuery("", false);
        // A set because the order of the two rows is not what is being tested.
        assertEquals(Set.of(a, b), new HashSet<>(kits(home, 0)));
    }

    @Test
    public void expandingACompletedSampleShowsItsLabComments() {
        PortalServer.setStageStepSeconds(1);
        String mine = kit();
        ownFirst(SubmitMode.SUBMIT, mine, "ESN" + mine);
        long submitted = System.currentTimeMillis();
        // With a one-second step, waiting past 5.2 seconds lets the sample reach its completed
        // stage, which carries a recommendation.
        waitUntil("the sample to complete", () -> System.currentTimeMillis() - submitted > 5200);

        HomeActivity home = startHome();
        RecyclerView list = list(home, 0);
        assertEquals(List.of(mine), kits(home, 0));
        View row = list.getChildAt(0);
        assertEquals("NORMAL", text(row, R.id.textRecommendation));
        row.performClick();
        // Tapping the row adds a detail item below it, so the adapter grows from one item to two.
        waitUntil("the lab comments", () -> list.getAdapter().getItemCount() == 2);
        // Called only to lay the list out again so that the new detail view exists as child 1.
        rows(home, 0);
        View detail = list.getChildAt(1);
        assertEquals("Lab Comments: Kit " + mine + ", engine ESN" + mine + ": analysed no kit items; reported problems: none.",
                text(detail, R.id.textLabComments));
        assertEquals("Recommended By: Lab LAB01", text(detail, R.id.textRcmdBy));
        assertEquals("Recommendation Text: NORMAL", text(detail, R.id.textRcmdComment));
    }

    /** In a German locale, while the portal writes its dates with English month names. */
    @Test
    @Config(qualifiers = "de")
    public void tappingADraftReopensItInSampleIdentify() {
        String draft = kit();
        ownFirst(SubmitMode.SAVE, draft, "ESN" + draft);
        HomeActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Called only to lay out the drafts tab so that its first child exists.
        kits(home, 1);
        list(home, 1).getChildAt(0).performClick();
        // The home screen finishes once the draft lookup has moved on to the identify screen.
        waitUntil("the draft lookup", home::isFinishing);

        assertEquals(draft, AppState.currentSample.getSampleKitNo());
        assertTrue(AppState.isSyncing);
        SampleIdentifyActivity identify = follow(home, SampleIdentifyActivity.class);
        assertEquals("ESN" + draft, ((TextView) identify.findViewById(R.id.editEnterEngineSN)).getText().toString());
        assertEquals("Draft: " + draft, identify.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void tappingADraftSubmittedMeanwhileShowsTheAlreadySubmittedDialog() {
        String draft = kit();
        String key = ownFirst(SubmitMode.SAVE, draft, "ESN" + draft);
        HomeActivity home = startHome();
        // The draft is submitted after the home list has loaded, so the tab still shows it as a
        // draft when it is tapped.
        send(SubmitMode.SUBMIT, draft, "ESN" + draft, key);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        kits(home, 1);
        list(home, 1).getChildAt(0).performClick();
        waitUntil("the dialog", () -> dialogText() != null);

        assertTrue(dialogText().startsWith("The form for this sample has already been submitted"));
        // Unlike a normal draft tap, the home screen stays open behind the dialog.
        assertFalse(home.isFinishing());
    }
}
