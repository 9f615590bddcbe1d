/*
 * Test helpers that take a new sample through the app's screens as a user would, then ask the
 * portal what it stored. freshApp resets the static AppState, the profile and local data, and
 * loads the equipment hierarchy and oil codes through NetworkService. results calls details, which
 * starts step 1 and goes on through identifyAndGo, then fills and submits step 2; each helper
 * hands back the activity of the next screen. Network replies arrive on a callback, so each
 * request stores its reply in an AtomicReference that waitUntil polls. listed and portalDraft read
 * their answers from AppState once the reply is in.
 */
package com.honeywell.aero.mysoap.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.TextView;

import com.honeywell.aero.mysoap.AppTestBase;
import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.DraftSampleResponse;
import com.honeywell.aero.mysoap.api.DraftStatus;
import com.honeywell.aero.mysoap.api.EquipmentHierarchyRequest;
import com.honeywell.aero.mysoap.api.OilCodesRequest;
import com.honeywell.aero.mysoap.api.PortalRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.SampleListRequest;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.ui.activity.SampleDetailsActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleIdentifyActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleResultActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.honeywell.aero.mysoap.AppTestBase.answer;
import static com.honeywell.aero.mysoap.AppTestBase.follow;
import static com.honeywell.aero.mysoap.AppTestBase.select;
import static com.honeywell.aero.mysoap.AppTestBase.tap;
import static com.honeywell.aero.mysoap.AppTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Takes a new sample through the app's own first steps: kit scanned, engine identified, details entered. */
final class SampleSteps {
    /**
     * Counts kits made in this run; its last digit ends every kit number.
     */
    private static int count;
    /** Step 1 of the latest sample, still open below step 2. */
    static SampleIdentifyActivity identify;

    private SampleSteps() {
    }

    static String newKit() {
        // 2176782336 is 36 to the sixth, so the base-36 part has one to six characters and the kit
        // at most eight. Example: a remainder of 1295 gives "zz", and a count of 13 adds 3, making
        // "Szz3". The digit tells apart kits made at the same clock value.
        return "S" + Long.toString(System.nanoTime() % 2176782336L, 36) + (++count % 10);
    }

    /** What the app holds when a scanned kit opens step 1: a finished first run, the reference caches and ScanKit's flags. */
    static void freshApp() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The state is reset first, the shared lists emptied, then the profile is set and local
        // data reloaded before any request goes out.
        AppTestBase.resetAppState();
        AppState.onBehalfEmails.clear();
        AppState.ownDraftSamples.clear();
        AppState.ownSubmittedSamples.clear();
        AppTestBase.setUpProfile();
        new MySoapDao(ctx).reload();
        AtomicReference<ResponseModel> hierarchy = new AtomicReference<>();
        AtomicReference<ResponseModel> oils = new AtomicReference<>();
        // Each reply lands in its reference through the callback, and the wait polls until it is
        // there, so the two requests run one after the other.
        NetworkService.getInstance().request(new EquipmentHierarchyRequest(ApiVersion.V1), hierarchy::set);
        waitUntil("equipment hierarchy", () -> hierarchy.get() != null);
        NetworkService.getInstance().request(new OilCodesRequest(ApiVersion.V1), oils::set);
        waitUntil("oil codes", () -> oils.get() != null);
        // Only the hierarchy reply's status is checked before its data is saved; the oil codes
        // reply is only waited for.
        assertEquals(ResponseCode.SUCCEED, hierarchy.get().getStatus());
        ((EngineTypeList) hierarchy.get().getData()).save(ctx);
        AppState.isSyncing = false;
        AppState.isFirstRun = true;
    }

    /** Step 1 for the kit with the engine chosen and typed, then Next: returns step 2. */
    static SampleDetailsActivity details(String kit, String type, String model, String esn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleIdentifyActivity.class)
                .putExtra("barcode", kit).putExtra("showDraft", false);
        // Kept in identify so a test can return to step 1 after later steps.
        identify = AppTestBase.start(SampleIdentifyActivity.class, intent);
        return identifyAndGo(identify, type, model, esn);
    }

    /** Next on step 1; an engine the portal does not know is confirmed as the user would. */
    static SampleDetailsActivity identifyAndGo(SampleIdentifyActivity step1, String type, String model, String esn) {
        // A null type leaves the engine fields as step 1 shows them and only taps Next.
        if (type != null) {
            select(step1.findViewById(R.id.spinnerSelectEngineType), type);
            select(step1.findViewById(R.id.spinnerSelectModelNo), model);
            step1.findEditText(R.id.editEnterEngineSN).setText(esn);
        }
        tap(step1, "Next");
        // Next either starts step 2 or first shows a confirmation dialog; the wait ends on
        // whichever comes.
        waitUntil("step 2", () -> shadowOf(step1).peekNextStartedActivity() != null || confirmShown());
        if (confirmShown()) answer(R.id.dialog_Action_no);
        return follow(step1, SampleDetailsActivity.class);
    }

    private static boolean confirmShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.textESN) != null;
    }

    /** Step 2 filled as a routine oil-and-filter sample for this engine, then Submit: returns step 3. */
    static SampleResultActivity results(String kit, String esn) {
        SampleDetailsActivity details = details(kit, "TF-400", "TF-400-2A", esn);
        for (int box : new int[]{R.id.cbOil, R.id.cbFilter}) {
            // A click toggles the box, so only unchecked boxes are clicked; clicking one already
            // ticked would untick it.
            if (!details.findCheckBox(box).isChecked()) details.findCheckBox(box).performClick();
        }
        // The engine's known TSO plus 50: an engine the portal has no history for comes back with
        // 0, giving "50"; 1200 would give "1250".
        details.findEditText(R.id.editTSO).setText(String.valueOf(AppState.engineDetails.getTso() + 50));
        details.findEditText(R.id.editCSN).setText("900");
        details.findEditText(R.id.editEngineHoursFilter).setText("50");
        select(details.findViewById(R.id.spinnerOilBrandAndType), "Mineral turbine oil");
        tap(details, "Submit");
        waitUntil("step 3", () -> shadowOf(details).peekNextStartedActivity() != null);
        return follow(details, SampleResultActivity.class);
    }

    /** The kit's sample as the portal lists it for this device (mySoapSamples), or null. */
    static OilSample listed(String kit) {
        Context ctx = RuntimeEnvironment.getApplication();
        AtomicReference<ResponseModel> reply = new AtomicReference<>();
        // Asked with this device's key, so the sample lists hold this device's own samples.
        NetworkService.getInstance().request(new SampleListRequest("mySoapSamples", ApiVersion.V1,
                PreferenceStore.getInstance().getDeviceKey(ctx)), reply::set);
        waitUntil("the sample list", () -> reply.get() != null);
        assertEquals(ResponseCode.SUCCEED, reply.get().getStatus());
        // Drafts are searched before submitted samples; the first with the kit wins, and null
        // means the kit is not listed for this device.
        List<OilSample> own = new ArrayList<>(AppState.ownDraftSamples);
        own.addAll(AppState.ownSubmittedSamples);
        for (OilSample sample : own) if (kit.equals(sample.getSampleKitNo())) return sample;
        return null;
    }

    /** The kit's draft as the portal hands it back (mySoapSample?sampleKitNo=), or null when it holds no draft. */
    static OilSample portalDraft(String kit) {
        Context ctx = RuntimeEnvironment.getApplication();
        AtomicReference<ResponseModel> reply = new AtomicReference<>();
        NetworkService.getInstance().request(new PortalRequest("mySoapSample?sampleKitNo=" + kit,
                PreferenceStore.getInstance().getDeviceKey(ctx), ApiVersion.V1), reply::set);
        waitUntil("the kit lookup", () -> reply.get() != null);
        // Only a DRAFTED_SAMPLE answer returns AppState.selectedSample; any other status gives
        // null. The field is then cleared so no later screen picks up this lookup's draft.
        OilSample draft = ((DraftSampleResponse) reply.get()).getDraftStatus() == DraftStatus.DRAFTED_SAMPLE ? AppState.selectedSample : null;
        AppState.selectedSample = null;
        return draft;
    }

    /**
     * Compared whole with the dialog message, so it must match the app's text exactly.
     */
    static final String DRAFT_SAVED = "Your draft has been saved. Please note that your sample has not been submitted. Complete the draft to submit the form.";

    /** After a failed image upload: Try Again resends it, and the button, now Cancel, cancels the run. */
    static void retryThenCancelFailedUpload() {
        // Polls the latest dialog until it is the upload dialog and its status line reads the
        // failure.
        waitUntil("the failed upload", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txtImagesUpload) != null
                && "Upload image failed".equals(AppTestBase.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtImagesUpload)));
        Dialog upload = ShadowDialog.getLatestDialog();
        TextView button = upload.findViewById(R.id.cancelImagesUpload);
        // First click is Try Again: the images are resent and the same button turns into Cancel.
        button.performClick();
        assertEquals("Cancel", button.getText().toString());
        // Second click cancels and closes the dialog; the wait then lets the resend's reply arrive
        // and turn the label back, so it cannot land during a later step.
        button.performClick();
        assertFalse(upload.isShowing());
        waitUntil("the resent image's reply", () -> "Try Again".contentEquals(button.getText()));
    }

    /** How many dialogs with this message have been shown. */
    static int shownWithMessage(String message) {
        int shown = 0;
        // getShownDialogs covers every dialog shown in the test, closed ones too, so a message
        // shown twice counts two.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.dialog_info) != null && message.equals(AppTestBase.text(dialog.getWindow().getDecorView(), R.id.dialog_info))) shown++;
        }
        return shown;
    }

    /** Taps the toolbar's navigation icon (close or back). */
    static void tapToolbarIcon(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton child is clicked; the navigation icon is one, so no id is needed for
        // it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Runs the work the click posted before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
