/*
 * Robolectric tests of step 3 of a new oil sample, the results screen. Each test resets the app
 * with freshApp, takes a new kit through steps 1 and 2 with SampleSteps.results, then works on
 * SampleResultActivity and the screens it opens, checking both the screens and what reached the
 * portal. The portal side is read back through server.fields (the form fields last saved or
 * submitted for the kit), listed (the sample list) and portalDraft (the kit's draft). Screens and
 * tests share the static AppState, chiefly currentSample, which the app empties once a save or
 * submit has gone through, so tests wait on that before reading the portal. A new kit per test
 * keeps one test's stored sample from answering for another, since the portal keeps samples by
 * kit.
 */
package com.honeywell.aero.mysoap.sample;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.honeywell.aero.mysoap.AppTestBase;
import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.ProcessStage;
import com.honeywell.aero.mysoap.ui.activity.EmailListActivity;
import com.honeywell.aero.mysoap.ui.activity.HomeActivity;
import com.honeywell.aero.mysoap.ui.activity.ProfileActivity;
import com.honeywell.aero.mysoap.ui.activity.SampleResultActivity;
import com.honeywell.aero.mysoap.ui.activity.ShippingDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static com.honeywell.aero.mysoap.sample.SampleSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleResultTest extends AppTestBase {

    @Before
    public void setUp() {
        // Runs before every test, so none inherits the last test's AppState lists, and the profile
        // and reference data are set up again.
        freshApp();
    }

    /**
     * Each call builds and opens its own DAO on the Robolectric application; openDatabase has to
     * come before any query.
     */
    private static MySoapDao dao() {
        MySoapDao dao = new MySoapDao(RuntimeEnvironment.getApplication());
        dao.openDatabase();
        return dao;
    }

    /**
     * Pause then resume, so whatever the activity refreshes on resume runs again, as it would
     * after the user comes back to it.
     */
    private static void resume(Activity results) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(results);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(results);
    }

    /** Types the text's last character as a key press, the way a user corrects a field. */
    private static void type(EditText field, String text) {
        field.setText(text.substring(0, text.length() - 1));
        field.requestFocus();
        // Cursor at the end, so the key lands after the text already set and the assertion below
        // can expect the whole string.
        field.setSelection(field.length());
        // The virtual keyboard map gives the key down and up events for the character, with any
        // modifier key it needs.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.substring(text.length() - 1).toCharArray())) {
            field.dispatchKeyEvent(event);
        }
        assertEquals(text, field.getText().toString());
    }

    /**
     * Each row on EmailListActivity is a layout with its own id (recipient1 to recipient3) holding
     * an editNewRecipient field, so the row is found first.
     */
    private static EditText recipient(EmailListActivity emails, int row) {
        return emails.findViewById(row).findViewById(R.id.editNewRecipient);
    }

    @Test
    public void operatorAogAndContactDetailsAreTakenOnTheResults() {
        // One on-behalf address is stored before the screen opens; it should show after the
        // profile's own address.
        dao().insertOnbehalfEmails(new ArrayList<>(Arrays.asList("qa@acme.example")));
        String kit = newKit();
        SampleResultActivity results = results(kit, "ESN1001");
        View screen = results.getWindow().getDecorView();
        assertEquals("jane@acme.example\nqa@acme.example", text(screen, R.id.textemailsdata));
        assertEquals(Arrays.asList("Acme Air", "5551234567", "jane@acme.example", "1 Main St, Phoenix, AZ, 85001, United States"),
                Arrays.asList(text(screen, R.id.textCompanyName), text(screen, R.id.textPhoneNumber),
                        text(screen, R.id.textEmailID), text(screen, R.id.textAddress)));
        // The operator name section stays hidden until No is chosen for the operator question.
        assertEquals(View.GONE, results.findViewById(R.id.layoutoperator).getVisibility());

        results.findViewById(R.id.operator_no).performClick();
        assertEquals(View.VISIBLE, results.findViewById(R.id.layoutoperator).getVisibility());
        tap(results, "Submit");
        assertEquals("Please enter Operator Name", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion proves Next raised the toast itself rather than leaving
        // Submit's in place.
        ShadowToast.reset();
        tap(results, "Next");
        assertEquals("Please enter Operator Name", ShadowToast.getTextOfLatestToast());
        // Next was refused as well: no activity was started.
        assertNull(shadowOf(results).peekNextStartedActivity());
        EditText operator = results.findEditText(R.id.edittextoperator);
        // isShown is true only when the field and every parent are visible, so this confirms the
        // section really opened.
        assertTrue("the operator name field is not on the screen", operator.isShown());
        type(operator, "Blue Charter");
        results.findCheckBox(R.id.checkBoxAOG).performClick();
        // The AOG box writes "Y" into the current sample at once, before any save.
        assertEquals("Y", AppState.currentSample.getAogRequested());

        tap(results, "Submit");
        // The submit finishes asynchronously; only once the app has emptied currentSample are the
        // stored fields read.
        waitUntil("the submit", () -> AppState.currentSample == null);
        Map<String, String> sent = server.fields(kit);
        // isOperator is "N" because No was chosen; operator and aog carry the typed name and the
        // ticked box.
        assertEquals(Arrays.asList("N", "Blue Charter", "Y"), Arrays.asList(sent.get("isOperator"), sent.get("operator"), sent.get("aog")));
        // The profile address goes out split into its parts, with an empty second line.
        assertEquals(Arrays.asList("1 Main St", "", "United States", "5551234567"), Arrays.asList(sent.get("addrLine1Txt"),
                sent.get("addrLine2Txt"), sent.get("country"), sent.get("phoneNum")));

        tap(results, "Edit profile");
        assertEquals(ProfileActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void extraRecipientsAreCheckedStoredAndShown() {
        SampleResultActivity results = results(newKit(), "ESN1001");
        // The add button inside the edit_recipient section opens the recipient screen; follow
        // hands back the activity it started.
        results.findViewById(R.id.edit_recipient).findViewById(R.id.buttonAdd).performClick();
        EmailListActivity emails = follow(results, EmailListActivity.class);
        View add = emails.findViewById(R.id.update_recipient).findViewById(R.id.buttonAdd);
        add.performClick();
        // An address such as "qa@acme" is refused on Save: the row shows an error and the screen
        // does not finish.
        recipient(emails, R.id.recipient1).setText("qa@acme");
        tap(emails, "Save");
        assertEquals("Invalid Email Id", recipient(emails, R.id.recipient1).getError().toString());
        assertFalse(emails.isFinishing());
        type(recipient(emails, R.id.recipient1), "qa@acme.example");
        add.performClick();
        recipient(emails, R.id.recipient2).setText("ops@acme.example");
        tap(emails, "Save");
        assertEquals("Recipients have been updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(emails.isFinishing());
        // Back on the results screen, a pause and resume shows both new addresses after the two
        // already there.
        resume(results);
        assertEquals("jane@acme.example\nqa@acme.example\nops@acme.example", text(results.getWindow().getDecorView(), R.id.textemailsdata));

        results.findViewById(R.id.layoutemails).performClick();
        EmailListActivity again = follow(results, EmailListActivity.class);
        assertEquals("ops@acme.example", recipient(again, R.id.recipient2).getText().toString());
        View addAgain = again.findViewById(R.id.update_recipient).findViewById(R.id.buttonAdd);
        // With two rows loaded, the first click adds recipient3; after the second the add button
        // is gone, so no fourth row is offered.
        addAgain.performClick();
        addAgain.performClick();
        assertEquals(View.GONE, addAgain.getVisibility());
        recipient(again, R.id.recipient3).setText("lab@acme.example");
        // Unsaved text in the new row survives a pause and resume.
        resume(again);
        assertEquals("lab@acme.example", recipient(again, R.id.recipient3).getText().toString());
        again.findViewById(R.id.recipient1).findViewById(R.id.imageButton).performClick();
        ShadowToast.reset();
        tap(again, "Save");
        assertEquals("Recipients have been updated successfully", ShadowToast.getTextOfLatestToast());

        MySoapDao dao = dao();
        // Read back through a new DAO: the stored addresses load into AppState.onBehalfEmails as
        // the two remaining ones, in row order.
        assertEquals(1, (int) dao.countOnbehalfEmails());
        dao.loadOnbehalfEmails();
        assertEquals(Arrays.asList("ops@acme.example", "lab@acme.example"), AppState.onBehalfEmails);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void submitSendsTheSampleAndThePortalListsItAsSubmitted() {
        String kit = newKit();
        // A serial built from the kit is unique to this test, so no earlier submit here gives the
        // engine a history.
        SampleResultActivity results = results(kit, "U" + kit);
        tap(results, "Submit");
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.imgSuccess) != null);
        assertNull(AppState.currentSample);
        assertEquals("Your sample has been submitted successfully.", dialogText());
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info);
        // The bottom of the last laid-out line must fit within the view's height less its padding,
        // so the message is not cut off.
        assertTrue("the message is shown whole", info.getLayout().getLineBottom(info.getLineCount() - 1)
                <= info.getHeight() - info.getTotalPaddingTop() - info.getTotalPaddingBottom());
        // The first submit from a device without a key gets one back; the portal stub makes it
        // "DK" followed by 12 hex digits.
        assertTrue(PreferenceStore.getInstance().getDeviceKey(results).startsWith("DK"));
        answer(R.id.dialog_Action_ok);
        Intent home = shadowOf(results).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("HomeActivityDraftLoad", true));
        // Right after submit the portal lists the sample as In Transit, the first stage after
        // submit.
        assertEquals(ProcessStage.InTransit, listed(kit).getProcessStage());
        // A submitted kit has no draft: the kit lookup answers without a sample.
        assertNull(portalDraft(kit));
    }

    @Test
    public void imageUploadIsRetriedCancelledAndSentWithTheNextSave() {
        String kit = newKit();
        SampleResultActivity results = results(kit, "ESN1001");
        // Empty file data: the portal stub refuses an upload whose file part is empty, so every
        // upload of the first Save fails.
        for (String name : new String[]{"crack", "chip"}) {
            Attachment picture = new Attachment(results);
            picture.setName(name);
            picture.setStatus(Attachment.AttachmentStatus.ATTACHED);
            picture.setFileData(new byte[0]);
            AppState.currentSample.getAttachments().add(picture);
        }
        tap(results, "Save");
        retryThenCancelFailedUpload();

        // Three bytes each are now accepted; they do not decode as an image, so the stub keeps
        // them as their own thumbnail.
        for (Attachment picture : AppState.currentSample.getAttachments()) picture.setFileData(new byte[]{1, 2, 3});
        tap(results, "Save");
        waitUntil("the draft", () -> DRAFT_SAVED.equals(dialogText()));
        // Exactly one draft dialog in the whole test: the cancelled first Save never showed it.
        assertEquals(1, shownWithMessage(DRAFT_SAVED));
        assertEquals(2, portalDraft(kit).getAttachments().size());
    }

    @Test
    public void shippingAddressIsCheckedAndSentWithTheNextSave() {
        String kit = newKit();
        SampleResultActivity results = results(kit, "ESN1001");
        // Next on the results screen fetches the engine's MSP status before the shipping screen
        // opens.
        tap(results, "Next");
        waitUntil("the shipping screen", () -> shadowOf(results).peekNextStartedActivity() != null);
        assertEquals("NO", AppState.engineDetails.getMspStatus());
        ShippingDetailsActivity shipping = follow(results, ShippingDetailsActivity.class);
        // Save checks the fields in turn and stops at the first gap: company first, then the
        // postal code once company, first line and city are filled.
        tap(shipping, "Save");
        assertEquals("Please enter company.", ShadowToast.getTextOfLatestToast());
        shipping.findEditText(R.id.editShippingCompanyName).setText("Acme Hangar");
        shipping.findEditText(R.id.editAddressLine1).setText("9 Apron Way");
        shipping.findEditText(R.id.editCity).setText("Mesa");
        tap(shipping, "Save");
        assertEquals("Please enter Postal Code.", ShadowToast.getTextOfLatestToast());
        shipping.findEditText(R.id.editPostalCode).setText("85201");
        shipping.findEditText(R.id.editState).setText("AZ");
        // A country name not known to the screen is refused, and the screen stays open.
        shipping.findEditText(R.id.autoCompleteCountryTextView).setText("Atlantis");
        tap(shipping, "Save");
        assertEquals("Please enter valid country.", ShadowToast.getTextOfLatestToast());
        assertFalse(shipping.isFinishing());
        shipping.findEditText(R.id.autoCompleteCountryTextView).setText("United States");
        tap(shipping, "Save");
        assertTrue(shipping.isFinishing());
        OilSample sample = AppState.currentSample;
        // The entries are copied into the current sample; the second address line stays null
        // because it was never filled.
        assertEquals(Arrays.asList("Acme Hangar", "9 Apron Way", null, "Mesa", "AZ", "85201", "United States"),
                Arrays.asList(sample.getShippingCompany(), sample.getShippingAddress1(), sample.getShippingAddress2(), sample.getShippingCity(),
                        sample.getShippingState(), sample.getShippingPostalCode(), sample.getShippingCountry()));

        // Save here sends the draft with the shipping fields; the app empties currentSample once
        // it has gone through.
        tap(results, "Save");
        waitUntil("the draft", () -> AppState.currentSample == null);
        OilSample draft = portalDraft(kit);
        assertEquals(Arrays.asList("Acme Hangar", "9 Apron Way", "Mesa", "85201", "United States"),
                Arrays.asList(draft.getShippingCompany(), draft.getShippingAddress1(), draft.getShippingCity(),
                        draft.getShippingPostalCode(), draft.getShippingCountry()));
    }
}
