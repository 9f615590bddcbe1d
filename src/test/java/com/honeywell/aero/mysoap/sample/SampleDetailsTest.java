/*
 * Robolectric tests of the sample details form and its debris images. setUp resets the app,
 * registers a gallery content provider and grants the camera and storage permissions. Most tests
 * reach the form through helpers imported from SampleSteps, drive it with taps, and then read the
 * result from AppState.currentSample or from the portal draft. Image attachment runs through the
 * capture screen: a chooser result points at a gallery URI whose bytes come from a supplier
 * registered on the shadow content resolver. The covered paths are validation order, the
 * filter-hours suggestion, saving drafts with uploads and retries, discarding, and the custom-font
 * views.
 */
package com.honeywell.aero.mysoap.sample;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.honeywell.aero.mysoap.AppTestBase;
import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.FleetInfo;
import com.honeywell.aero.mysoap.model.LabLocationList;
import com.honeywell.aero.mysoap.model.OilCode;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.ProcessStage;
import com.honeywell.aero.mysoap.model.SampleKitInclude;
import com.honeywell.aero.mysoap.model.SampleType;
import com.honeywell.aero.mysoap.ui.activity.CaptureDebrisImageActivity;
import com.honeywell.aero.mysoap.ui.activity.DebrisImageDisplayActivity;
import com.honeywell.aero.mysoap.ui.activity.HomeActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleDetailsActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleIdentifyActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleResultActivity;
import com.honeywell.aero.mysoap.ui.activity.ScanKitActivity;
import com.honeywell.aero.mysoap.ui.view.CustomFontCheckBox;
import com.honeywell.aero.mysoap.ui.view.CustomFontTextView;
import com.honeywell.aero.mysoap.ui.view.CustomRadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static com.honeywell.aero.mysoap.sample.SampleSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleDetailsTest extends AppTestBase {
    /**
     * Never reset and pre-incremented in attach, so gallery URIs stay unique across every
     * attachment in the run; the first is /images/1.
     */
    private static int pictures;

    /** The device's picture gallery as the content resolver sees it. */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "test.gallery";

        @Override public boolean onCreate() { return true; }
        /**
         * Every URI is reported as JPEG; the picture bytes themselves come from the shadow
         * resolver's stream suppliers, not from query.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        freshApp();
        // Without this registration the resolver would not resolve the test.gallery authority used
        // in attach.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Submit must be refused with exactly this toast. peek checks that no activity was started
     * without consuming the queue, so later follow calls are unaffected.
     */
    private static void expectRefused(SampleDetailsActivity details, String message) {
        tap(details, "Submit");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).peekNextStartedActivity());
    }

    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40x30 bitmap saved as JPEG at quality 90. Tests compare stored bytes against a
        // fresh call, which relies on each call producing the same bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Attach, pick a gallery picture, type the caption and confirm; the capture screen is returned. */
    private static CaptureDebrisImageActivity attach(SampleDetailsActivity details, String caption) {
        details.findViewById(R.id.attach_Derbis).performClick();
        CaptureDebrisImageActivity capture = follow(details, CaptureDebrisImageActivity.class);
        // btnRight opens the chooser for a result; the next lines pop it from both
        // started-activity queues and check it is one intent.
        capture.findViewById(R.id.btnRight).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(capture).getNextStartedActivityForResult();
        assertSame(chooser.intent, shadowOf(capture).getNextStartedActivity());
        // The chooser wraps the real request in EXTRA_INTENT, and that request must be a
        // GET_CONTENT pick.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri uri = Uri.parse("content://" + Gallery.AUTHORITY + "/images/" + (++pictures));
        byte[] bytes = picture();
        // The supplier builds a new stream on each open, so the app can read the same URI more
        // than once.
        shadowOf(capture.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        // Feeds the picked URI back to the capture screen as if the gallery had answered.
        shadowOf(capture).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
        capture.findEditText(R.id.editCaption).setText(caption);
        // Confirms the caption. An empty or duplicate caption leaves the capture screen open, so
        // the forwarding below is skipped and the caller checks the toast.
        capture.findViewById(R.id.btnKitNumber).performClick();
        if (capture.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            // Forwards the capture screen's result to the details screen under the capture
            // screen's own intent, standing in for the activity-result round trip.
            shadowOf(details).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        }
        return capture;
    }

    private static View row(SampleDetailsActivity details, int position) {
        RecyclerView list = details.findViewById(R.id.attachedDebrisImagesList);
        // The recycler binds no rows until it is measured and laid out. The 4000-pixel height
        // gives room for every row, so findViewByPosition does not return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static int rows(SampleDetailsActivity details) {
        RecyclerView list = details.findViewById(R.id.attachedDebrisImagesList);
        // Before the first attachment there is no adapter, which counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static Bitmap shown(Activity viewer) {
        // Assumes the viewer shows a BitmapDrawable; any other drawable would fail the cast.
        return ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.selectedDebrisImage)).getDrawable()).getBitmap();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Save on step 2, up to the "draft saved" dialog. */
    private static void saveDraft(SampleDetailsActivity details) {
        tap(details, "Save");
        // Saving runs asynchronously, so the test continues only once the latest dialog shows
        // DRAFT_SAVED.
        waitUntil("draft saved", () -> DRAFT_SAVED.equals(dialogText()));
    }

    @Test
    public void formIsValidatedAndKeptInTheSample() {
        SampleDetailsActivity details = details(newKit(), "TF-400", "TF-400-2A", "ESN1001");
        assertTrue(details.findCheckBox(R.id.cbOil).isChecked());
        assertTrue(details.findCheckBox(R.id.cbFilter).isChecked());

        // The previous TSO loaded for the engine. Current values must lie between it and 1000
        // above it, so previous + 50 is the valid value used later.
        int previous = AppState.engineDetails.getTso();
        String tso = String.valueOf(previous + 50);
        // Each refusal below checks that the form reports only the first missing field, in this
        // fixed order.
        expectRefused(details, "Please enter valid TSN or TSO.");
        // A lone "." is rejected as a field error on the TSO box instead of a toast.
        details.findEditText(R.id.editTSO).setText(".");
        tap(details, "Submit");
        assertNotNull(details.findEditText(R.id.editTSO).getError());
        details.findEditText(R.id.editTSO).setText(String.valueOf(previous - 1));
        expectRefused(details, "Your current TSO is lower than the previous TSO.");
        details.findEditText(R.id.editTSO).setText(String.valueOf(previous + 1001));
        // The range check: previous - 1 is too low and previous + 1001 is just over the 1000-hour
        // limit.
        expectRefused(details, "The difference between your previous and current TSO cannot be more than 1000 hours.");
        details.findEditText(R.id.editTSO).setText(tso);
        details.findEditText(R.id.editTSN).setText("1250");
        expectRefused(details, "Please enter the valid engine cycles.");
        details.findEditText(R.id.editCSN).setText("900");
        expectRefused(details, "Please enter the valid engine hours on the filter.");
        details.findEditText(R.id.editEngineHoursFilter).setText("50");
        expectRefused(details, "Please enter the valid oil brand and type.");
        select(details.findViewById(R.id.spinnerOilBrandAndType), "Mineral turbine oil");
        // Choosing an unscheduled sample makes engine operational problems required. Checking
        // "others" then also requires its details.
        details.findViewById(R.id.unscheduled).performClick();
        expectRefused(details, "Please select the valid engine operational problems.");
        details.findCheckBox(R.id.cbOthers).performClick();
        expectRefused(details, "Please enter the details for others operational problems.");
        details.findEditText(R.id.editDetailsOfOther).setText("smell");
        expectRefused(details, "Please describe maintenance performed on oil wetted parts");
        // Checking debris makes the debris sump field required, which is the last refusal before
        // the form is complete.
        details.findCheckBox(R.id.cbDebris).performClick();
        details.findEditText(R.id.editDescribeMaintenance).setText("seal replaced");
        expectRefused(details, "Please enter the debris sump details.");

        details.findEditText(R.id.editDebrisSump).setText("main sump");
        details.findEditText(R.id.editOilHours).setText("20");
        details.findEditText(R.id.editOilLastSamples).setText("2");
        // The other-comments button must be clicked before editTextCam takes text.
        details.findViewById(R.id.imgBtnOtherComments).performClick();
        details.findEditText(R.id.editTextCam).setText("no remarks");

        details.findViewById(R.id.editDate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker datePicker = picker.getDatePicker();
        long day = 24L * 3600 * 1000;
        // One day is 86,400,000 ms. The picker window must be 60 days wide to within an hour (day
        // / 24), with its maximum within a day of now.
        assertEquals(60 * day, datePicker.getMaxDate() - datePicker.getMinDate(), day / 24);
        assertEquals(System.currentTimeMillis(), datePicker.getMaxDate(), day);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -10);
        // Ten days back sits inside the 60-day window, so the picker accepts it.
        picker.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The field shows month/day/year without zero padding. Calendar.MONTH counts from zero,
        // hence the + 1: index 0 is shown as 1.
        String date = (past.get(Calendar.MONTH) + 1) + "/" + past.get(Calendar.DAY_OF_MONTH) + "/" + past.get(Calendar.YEAR);
        assertEquals(date, details.findEditText(R.id.editDate).getText().toString());

        // Leaving the form by back copies every field into AppState.currentSample, which the
        // asserts below read.
        details.onBackPressed();
        OilSample sample = AppState.currentSample;
        assertEquals(SampleType.Unscheduled, sample.getSampleType());
        assertEquals(Arrays.asList("1250", tso, "900", "50", "20", "2", "main sump", "seal replaced", "no remarks", date, "smell"),
                Arrays.asList(sample.getTsn(), sample.getTso(), sample.getCsn(), sample.getEngineHoursFilter(), sample.getOilHours(),
                        sample.getOilAdded(), sample.getDebrisSump(), sample.getMaintenancePerformed(), sample.getOtherComments(),
                        sample.getSampleDate(), sample.getEngineOperationProbsOthers()));
        assertEquals(Arrays.asList(6), sample.getEngineOperationalProbs());
        // The chosen brand is stored as its oil code from the spinner item, not as its label.
        assertEquals(503, sample.getOilCode().getCode());
        StringBuilder included = new StringBuilder();
        // Joins the numbers of the included kit items in list order, so the check covers both
        // which items are included and their order.
        for (SampleKitInclude include : sample.getSampleKitIncludes()) if (include.getIncluded()) included.append(include.getNumber());
        assertEquals("128", included.toString());

        // Going through identify again with null arguments reopens the same current sample; the
        // form must be filled back from it.
        SampleDetailsActivity again = identifyAndGo(identify, null, null, null);
        Spinner brands = again.findViewById(R.id.spinnerOilBrandAndType);
        assertEquals(3, brands.getAdapter().getCount());
        assertEquals(503, ((OilCode) brands.getSelectedItem()).getCode());
        assertEquals(Arrays.asList(tso, "main sump", "no remarks", date), Arrays.asList(again.findEditText(R.id.editTSO).getText().toString(),
                again.findEditText(R.id.editDebrisSump).getText().toString(), again.findEditText(R.id.editTextCam).getText().toString(),
                again.findEditText(R.id.editDate).getText().toString()));
    }

    @Test
    public void filterHoursAreSuggestedFromThePreviousTso() {
        SampleDetailsActivity details = details(newKit(), "TF-400", "TF-400-2A", "ESN1001");
        int previous = AppState.engineDetails.getTso();
        // Previous + 120 gives an expected suggestion of 120.0 hours. For example, a previous TSO
        // of 400 and a current one of 520 give 520 - 400.
        details.findEditText(R.id.editTSO).setText(String.valueOf(previous + 120));
        // Focusing the filter-hours box is what opens the suggestion dialog with the difference
        // already computed.
        details.findEditText(R.id.editEngineHoursFilter).requestFocus();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Based on the previous filter sent, it looks like there are 120.0 hours on this filter. Is this correct?",
                ((TextView) dialog.findViewById(R.id.textMsg)).getText().toString());
        assertEquals((previous + 120) + ".0", ((TextView) dialog.findViewById(R.id.textPreviousValue)).getText().toString());
        assertEquals(previous + ".0", ((TextView) dialog.findViewById(R.id.textCurrentValue)).getText().toString());
        // Accepting writes the suggested difference into the filter-hours field.
        answer(R.id.dialog_Action_ok);
        assertEquals("120.0", details.findEditText(R.id.editEngineHoursFilter).getText().toString());

        details.findEditText(R.id.editTSO).setText(String.valueOf(previous + 1001));
        // With the difference above 1000, Calculate asks to change the TSO instead of suggesting
        // hours.
        tap(details, "Calculate");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("The difference between your Previous and current TSO cannot be more than 1000 hours. Do you wish to change current TSO ?",
                ((TextView) dialog.findViewById(R.id.textMsg)).getText().toString());
        answer(R.id.dialog_Action_ok);
        // OK here leaves the earlier suggestion untouched and moves focus to the TSO field for
        // correction.
        assertEquals("120.0", details.findEditText(R.id.editEngineHoursFilter).getText().toString());
        assertTrue(details.findEditText(R.id.editTSO).hasFocus());
    }

    @Test
    public void debrisPhotoFromTheGalleryIsAttachedWithAUniqueCaption() {
        SampleDetailsActivity details = details(newKit(), "TF-400", "TF-400-2A", "ESN1001");
        // An empty caption is refused, so attach returns with the capture screen still open and
        // nothing forwarded.
        CaptureDebrisImageActivity capture = attach(details, "");
        assertEquals("Please Enter the Caption.", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());
        capture.findEditText(R.id.editCaption).setText("crack");
        capture.findViewById(R.id.btnKitNumber).performClick();
        assertTrue(capture.isFinishing());
        // attach skipped the forwarding on the first refusal, so the result is delivered by hand
        // after the retry.
        shadowOf(details).receiveResult(capture.getIntent(), Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(1, rows(details));
        assertEquals("crack", ((TextView) row(details, 0).findViewById(R.id.selectedImageName)).getText().toString());
        Attachment attached = AppState.currentSample.getAttachments().get(0);
        assertEquals(Attachment.AttachmentStatus.ATTACHED, attached.getStatus());
        // The stored file must hold exactly the gallery bytes.
        assertArrayEquals(picture(), attached.getFileData());

        // "Crack" is refused after "crack", so the uniqueness check ignores case.
        assertFalse(attach(details, "Crack").isFinishing());
        assertEquals("Please Enter the unique Caption.", ShadowToast.getTextOfLatestToast());
        attach(details, "scratch");
        attach(details, "chip");
        attach(details, "flake");
        assertEquals(4, rows(details));
        // With four attachments, tapping attach only shows a toast and starts nothing.
        details.findViewById(R.id.attach_Derbis).performClick();
        assertEquals("Only four images can be attached with the sample", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).peekNextStartedActivity());

        ActivityController<CaptureDebrisImageActivity> left = Robolectric.buildActivity(CaptureDebrisImageActivity.class).setup();
        // A capture screen built on its own. Its private camera field is read by reflection so the
        // test can check that tearing it down releases the camera.
        Camera camera = ReflectionHelpers.getField(left.get(), "camera");
        left.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void debrisImageIsViewedDownloadedAndDeleted() {
        String kit = newKit();
        SampleDetailsActivity details = details(kit, "TF-400", "TF-400-2A", "ESN1001");
        attach(details, "crack");
        Attachment attached = AppState.currentSample.getAttachments().get(0);
        row(details, 0).findViewById(R.id.debrisImgAttached).performClick();
        // Tapping a thumbnail opens the viewer with the attachment's own thumbnail object, not a
        // copy.
        assertSame(attached.getThumbnail(), shown(follow(details, DebrisImageDisplayActivity.class)));
        saveDraft(details);

        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Reopening a saved draft by kit number loads asynchronously, so the test waits until home
        // has started the next screen.
        home.openSampleByKit(kit);
        waitUntil("the draft", () -> shadowOf(home).peekNextStartedActivity() != null);
        SampleDetailsActivity draft = identifyAndGo(follow(home, SampleIdentifyActivity.class), null, null, null);
        Attachment held = AppState.currentSample.getAttachments().get(0);
        // Attachments of a reopened draft hold only their metadata until the user opens them.
        assertEquals(Attachment.AttachmentStatus.NOT_DOWNLOADED, held.getStatus());
        // Tapping the name downloads the file before the viewer opens. The bytes must then equal
        // the original upload and the viewer must show the new thumbnail.
        row(draft, 0).findViewById(R.id.selectedImageName).performClick();
        waitUntil("the download", () -> shadowOf(draft).peekNextStartedActivity() != null);
        DebrisImageDisplayActivity viewer = follow(draft, DebrisImageDisplayActivity.class);
        assertEquals(Attachment.AttachmentStatus.DOWNLOADED, held.getStatus());
        assertArrayEquals(attached.getFileData(), held.getFileData());
        assertSame(held.getThumbnail(), shown(viewer));

        row(draft, 0).findViewById(R.id.btnDeleteDebrisImage).performClick();
        assertEquals("Do you want to delete?", dialogText());
        // Answering no keeps the row. Answering yes removes it and queues the attachment in
        // deletedAttachments.
        answer(R.id.dialog_Action_no);
        assertEquals(1, rows(draft));
        row(draft, 0).findViewById(R.id.btnDeleteDebrisImage).performClick();
        answer(R.id.dialog_Action_yes);
        assertEquals(0, rows(draft));
        assertEquals(Arrays.asList(held), AppState.currentSample.getDeletedAttachments());
        saveDraft(draft);
        // Saving after a delete must remove the image from the portal's draft as well.
        assertEquals(0, portalDraft(kit).getAttachments().size());
    }

    @Test
    public void draftIsSavedWithItsImagesAndListedByThePortal() {
        String kit = newKit();
        SampleDetailsActivity details = details(kit, "TF-400", "TF-400-2A", "ESN1001");
        // Typed as "350", it comes back from the portal as "350.0".
        details.findEditText(R.id.editTSO).setText("350");
        attach(details, "crack");
        // A non-ASCII caption must survive as the file name.
        attach(details, "скол");
        saveDraft(details);
        Dialog upload = null;
        // Finds the upload progress dialog among all dialogs shown, keeping the last one that has
        // the progress text view.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.txtImagesUpload) != null) upload = shown;
        // Each caption gets ".jpg" appended, and the counter ends at 2/2 once both images are
        // sent.
        assertEquals(Arrays.asList("crack.jpg", "скол.jpg", "Uploading Images  2/2"), Arrays.asList(text(upload, R.id.textImage1),
                text(upload, R.id.textImage2), text(upload, R.id.txtImagesUpload)));
        assertFalse(upload.isShowing());
        // A finished save clears the in-memory sample and leaves a device key starting with "DK".
        assertNull(AppState.currentSample);
        assertTrue(PreferenceStore.getInstance().getDeviceKey(details).startsWith("DK"));
        answer(R.id.dialog_Action_ok);
        Intent home = shadowOf(details).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // OK on the saved dialog returns home with the draft-load flag set.
        assertTrue(home.getBooleanExtra("HomeActivityDraftLoad", false));

        assertEquals(ProcessStage.Draft, listed(kit).getProcessStage());
        OilSample draft = portalDraft(kit);
        assertEquals("350.0", draft.getTso());
        assertEquals(2, draft.getAttachments().size());
        assertEquals("скол.jpg", draft.getAttachments().get(1).getName());
    }

    @Test
    public void imageUploadIsRetriedCancelledAndSentWithTheNextSave() {
        String kit = newKit();
        SampleDetailsActivity details = details(kit, "TF-400", "TF-400-2A", "ESN1001");
        attach(details, "crack");
        attach(details, "chip");
        Attachment crack = AppState.currentSample.getAttachments().get(0);
        byte[] bytes = crack.getFileData();
        // Emptying the bytes makes this image's upload fail; the real bytes are kept so they can
        // be restored for the second save.
        crack.setFileData(new byte[0]);
        tap(details, "Save");
        // SampleSteps helper covering the failed-upload prompt: one retry, then cancel.
        retryThenCancelFailedUpload();

        crack.setFileData(bytes);
        saveDraft(details);
        // The second save succeeds with a single draft-saved dialog and sends both images,
        // including the one that failed before.
        assertEquals(1, shownWithMessage(DRAFT_SAVED));
        assertEquals(2, portalDraft(kit).getAttachments().size());
    }

    @Test
    public void continueFetchesStaleLabLocationsAndOpensResultsWithoutSubmitting() {
        String kit = newKit();
        // Nothing is cached yet and the expected lab-location version is set to 4. Continuing must
        // fetch the list and store version 4.
        AppState.labLocationsVersion = 4;
        assertNull(LabLocationList.Companion.loadLabLocationList(RuntimeEnvironment.getApplication()));
        SampleResultActivity results = results(kit, "ESN1001");
        // The results screen is opened with the TSO flag set, since this form was filled with TSO.
        assertTrue(results.getIntent().getBooleanExtra("useTSO", false));
        assertEquals(4, LabLocationList.Companion.loadLabLocationList(results).getVersion());
        assertEquals("900", AppState.currentSample.getCsn());
        // Continuing to results stores nothing on the portal: no draft and no listing for the kit.
        assertNull(portalDraft(kit));
        assertNull(listed(kit));
    }

    @Test
    public void discardAsksThenDropsTheSampleOrOffersTheNextEsn() {
        SampleDetailsActivity details = details(newKit(), "TF-400", "TF-400-2A", "ESN1001");
        // Back on the identify screen asks about discarding too. Answering no keeps the sample.
        identify.onBackPressed();
        assertEquals("Do you want to discard the current sample?", dialogText());
        answer(R.id.dialog_Action_no);
        tapToolbarIcon(details);
        assertEquals("Do you want to discard the current sample?", dialogText());
        answer(R.id.dialog_Action_no);
        assertNotNull(AppState.currentSample);
        tapToolbarIcon(details);
        // Yes drops the sample, finishes the form and returns home when no fleet session is
        // active.
        answer(R.id.dialog_Action_yes);
        assertNull(AppState.currentSample);
        assertTrue(details.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        FleetEngineInfo first = engine(1001, 11, "ESN1001");
        FleetEngineInfo second = engine(1002, 21, "ESN2002");
        AppState.activeAircraft = new FleetInfo("N100AA", "SN100", "B737", Arrays.asList(first, second));
        AppState.esnList = new ArrayList<>(Arrays.asList(first, second));
        AppState.activeEngine = first;
        // A logged-in fleet session with two engines, the first active. details with nulls takes
        // the engine from this session.
        AppState.isLoggedIn = true;
        SampleDetailsActivity session = details(newKit(), null, null, null);
        tapToolbarIcon(session);
        answer(R.id.dialog_Action_yes);
        assertNull(AppState.currentSample);
        // After discarding, only the engines other than the discarded one are offered. Here that
        // is just ESN2002 in the first checkbox, with the second hidden.
        assertEquals("Your current sample has been discarded for ESN ESN1001.Please select an ESN to continue or cancel. ", dialogText());
        Dialog next = ShadowDialog.getLatestDialog();
        assertEquals("ESN2002", ((TextView) next.findViewById(R.id.cbESN1)).getText().toString());
        assertEquals(View.GONE, next.findViewById(R.id.cbESN2).getVisibility());
        next.findViewById(R.id.cbESN1).performClick();
        // Choosing the offered ESN makes it the active engine and continues to kit scanning.
        answer(R.id.dialog_Action_ok);
        assertSame(second, AppState.activeEngine);
        assertEquals(ScanKitActivity.class.getName(), shadowOf(session).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customFontViewsKeepTheLayoutsTextStyle() {
        // Two cases: bold with no custom font, and italic with a custom font asset.
        AttributeSet bold = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build();
        AttributeSet italicFont = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "italic")
                .addAttribute(R.attr.customFont, "fonts/HoneywellSansTT-Book.ttf").build();
        Context context = RuntimeEnvironment.getApplication();
        for (AttributeSet attrs : Arrays.asList(bold, italicFont)) {
            // Each custom view must keep the style from the layout, whether or not it loads a
            // custom font.
            int style = attrs == bold ? Typeface.BOLD : Typeface.ITALIC;
            assertEquals(style, new CustomRadioButton(context, attrs).getTypeface().getStyle());
            assertEquals(style, new CustomFontTextView(context, attrs).getTypeface().getStyle());
            assertEquals(style, new CustomFontCheckBox(context, attrs).getTypeface().getStyle());
        }
    }

    /** A fleet engine as MyFleetActivity puts it in the session. */
    private static FleetEngineInfo engine(int type, int model, String esn) {
        // Looks up the engine type and its model number from the app's stored lists by numeric
        // code; the type must exist for the model lookup to work.
        EngineType engineType = EngineTypeList.Companion.findEngineType(RuntimeEnvironment.getApplication(), type);
        return new FleetEngineInfo(esn, engineType, EngineTypeList.Companion.findModelNumber(RuntimeEnvironment.getApplication(), engineType, model), "N");
    }
}
