package com.honeywell.aero.mysoap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.model.Profile;

import java.util.ArrayList;

/**
 * Edits up to four extra recipient addresses, seeded from AppState.onBehalfEmails. Slot i of
 * recipientLayouts, recipientInputs and removeButtons belong together. Visible slots always form a
 * prefix starting at slot 0, because refresh shows slots 0 to size-1 and addRecipient fills the
 * lowest hidden slot.
 */
public class EmailListActivity extends BaseActivity {

    /**
     * All three arrays hold 4 slots and are filled by bindRecipientViews; the loops and checks
     * below hard-code 4 to match.
     */
    private RelativeLayout[] recipientLayouts = new RelativeLayout[4];
    private EditText[] recipientInputs = new EditText[4];
    private ImageButton[] removeButtons = new ImageButton[4];
    private ImageButton addRecipientImageButton;
    private Button addRecipientButton;
    /**
     * Each entry is either an address or a "defaultN" placeholder for a slot that was added but
     * not yet filled.
     */
    private ArrayList<String> recipients;

    // Refresh the UI with the current recipients
    private void refreshRecipients(Boolean reload) {

        // The profile's own address is shown on every refresh, apart from the editable recipients.
        findNestedTextView(R.id.layout_defaultemail, R.id.textdefaultemail).setText(Profile.Companion.getInstance().getEmailId());

        //Update the views depending on whether we have any recipients
        if (recipients.size() == 0) {
            //Reset all emails
            for (int index = 0; index < recipientLayouts.length; index++) {
                // With no recipients, the text is cleared as well as hidden, so no old address
                // stays in a hidden slot.
                recipientLayouts[index].setVisibility(View.GONE);
                recipientInputs[index].setText("");
            }
        } else {
            //Hide all emails before showing the current ones
            for (int index = 0; index < recipientLayouts.length; index++) {
                // Hiding every slot first makes a slot beyond the new count disappear after a
                // removal.
                recipientLayouts[index].setVisibility(View.GONE);
            }

            // updateEmailList reads the last index, so it must only run with at least one
            // recipient.
            updateEmailList(reload);
        }
    }

    //Helper to remove a recipient from the recipient list at the given index
    private final void removeRecipient(int index) {
        //Get the current recipient list
        recipients.clear();
        // The list is rebuilt from the visible inputs so that text typed but not yet saved
        // survives the removal. Since visible slots are a prefix, the slot number passed in equals
        // the list index.
        for (int count = 0; count < 4; count++) {
            if (recipientLayouts[count].getVisibility() == View.VISIBLE) {
                recipients.add(recipientInputs[count].getText().toString());
            }
        }
        //Remove the given index and refresh the UI
        if (index < recipients.size()) {
            // This guard keeps a click on a slot past the list end from throwing.
            recipients.remove(index);
        }
        // Refreshing with one fewer entry hides the last slot and shifts later text up. For
        // example, removing slot 1 of a, b, c shows a and c in slots 0 and 1.
        refreshRecipients(false);
    }

    //Helper to add a recipient to the recipient list and show it on the UI.
    private void addRecipient() {

        // Shows the lowest hidden slot and inserts a "defaultN" placeholder at that same index,
        // which keeps the list and the slots aligned. add(index) needs the list size to be at
        // least index, and the prefix rule guarantees this. Once slot 3 is shown, the add controls
        // are hidden because no slot is left.
        if (recipientLayouts[0].getVisibility() == View.GONE) {
            recipientLayouts[0].setVisibility(View.VISIBLE);
            recipients.add(0, "default0");
            recipientInputs[0].setText("");
        } else if (recipientLayouts[1].getVisibility() == View.GONE) {
            recipientLayouts[1].setVisibility(View.VISIBLE);
            recipients.add(1, "default1");
            recipientInputs[1].setText("");
        } else if (recipientLayouts[2].getVisibility() == View.GONE) {
            recipientLayouts[2].setVisibility(View.VISIBLE);
            recipients.add(2, "default2");
            recipientInputs[2].setText("");
        } else if (recipientLayouts[3].getVisibility() == View.GONE) {
            recipientLayouts[3].setVisibility(View.VISIBLE);
            recipients.add(3, "default3");
            recipientInputs[3].setText("");
            addRecipientImageButton.setVisibility(View.GONE);
            addRecipientButton.setVisibility(View.GONE);
        } else {
            return;
        }
    }

    //Helper to bind all the UI elements to local variables
    private void bindRecipientViews() {

        //Get the layouts
        recipientLayouts[0] = findRelativeLayout(R.id.layout_recipient1);
        recipientLayouts[1] = findRelativeLayout(R.id.layout_recipient2);
        recipientLayouts[2] = findRelativeLayout(R.id.layout_recipient3);
        recipientLayouts[3] = findRelativeLayout(R.id.layout_recipient4);

        //Get the recipient inputs
        recipientInputs[0] = findNestedEditText(R.id.recipient1, R.id.editNewRecipient);
        // Every recipient row reuses the same inner ids, so the outer row id picks the field.
        recipientInputs[1] = findNestedEditText(R.id.recipient2, R.id.editNewRecipient);
        recipientInputs[2] = findNestedEditText(R.id.recipient3, R.id.editNewRecipient);
        recipientInputs[3] = findNestedEditText(R.id.recipient4, R.id.editNewRecipient);

        //Get all the remove buttons and set up the click handlers
        removeButtons[0] = findNestedImageButton(R.id.recipient1, R.id.imageButton);
        // Each remove button passes its fixed slot number.
        removeButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRecipient(0);
            }
        });
        removeButtons[1] = findNestedImageButton(R.id.recipient2, R.id.imageButton);
        removeButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRecipient(1);
            }
        });
        removeButtons[2] = findNestedImageButton(R.id.recipient3, R.id.imageButton);
        removeButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRecipient(2);
            }
        });
        removeButtons[3] = findNestedImageButton(R.id.recipient4, R.id.imageButton);
        removeButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRecipient(3);
            }
        });
    }

    //Helper to check the validity of all the entered recipients
    private Boolean validateRecipients() {
        // Visible fields that are empty pass. The first invalid field gets the error and stops the
        // check, so later fields stay unmarked until it is fixed.
        if (recipientLayouts[0].getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(recipientInputs[0].getText().toString())) {
                if (!Patterns.EMAIL_ADDRESS.matcher(recipientInputs[0].getText().toString()).matches()) {
                    recipientInputs[0].setError("Invalid Email Id");
                    return false; // return false if one fails.
                }
            }
        }

        if (recipientLayouts[1].getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(recipientInputs[1].getText().toString())) {
                if (!Patterns.EMAIL_ADDRESS.matcher(recipientInputs[1].getText().toString()).matches()) {
                    recipientInputs[1].setError("Invalid Email Id");
                    return false; // return false if one fails.
                }
            }
        }

        if (recipientLayouts[2].getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(recipientInputs[2].getText().toString())) {
                if (!Patterns.EMAIL_ADDRESS.matcher(recipientInputs[2].getText().toString()).matches()) {
                    recipientInputs[2].setError("Invalid Email Id");
                    return false; // return false if one fails.
                }
            }
        }

        if (recipientLayouts[3].getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(recipientInputs[3].getText().toString())) {
                if (!Patterns.EMAIL_ADDRESS.matcher(recipientInputs[3].getText().toString()).matches()) {
                    recipientInputs[3].setError("Invalid Email Id");
                    return false; // return false if one fails.
                }
            }
        }
        return validateInputs(); // all recipients are valid, defer to the base validation.
    }

    /**
     * Uses update when stored rows already exist and insert otherwise. A status of zero or less is
     * reported as a failure. The database is opened and closed around each call.
     */
    private void saveRecipients() {
        MySoapDao mySoapDao = new MySoapDao(getBaseContext());
        mySoapDao.openDatabase();
        int count = mySoapDao.countOnbehalfEmails();
        mySoapDao.close();
        long status;
        if (count > 0) {
            mySoapDao.openDatabase();
            status = mySoapDao.updateOnbehalfEmails(recipients);
            mySoapDao.close();
            if (status <= 0) {
                Toast.makeText(getBaseContext(), "Recipients update failed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Recipients have been updated successfully", Toast.LENGTH_SHORT).show();
            }
        } else {
            mySoapDao.openDatabase();
            status = mySoapDao.insertOnbehalfEmails(recipients);
            mySoapDao.close();
            if (status <= 0) {
                Toast.makeText(getBaseContext(), "Recipients update failed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getBaseContext(), "Recipients have been updated successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Precondition: recipients holds 1 to 4 entries, one per slot. Placeholder entries show as
     * blank inputs.
     */
    private void updateEmailList(final Boolean reload){
        //Show the required number of recipients
        for (int index = 0; index < recipients.size(); index++) {
            recipientLayouts[index].setVisibility(View.VISIBLE);
            if (recipients.get(index).matches("default[0-3]")) {
                recipientInputs[index].setText("");
            } else {
                recipientInputs[index].setText(recipients.get(index));
            }
        }
        //Mark the last recipient as the final input
        recipientInputs[recipients.size() - 1].setImeOptions(EditorInfo.IME_ACTION_DONE);

        //Do we need to enable the Add button?
        if (recipients.size() < 4) {
            // The add controls reappear whenever a slot is free; only addRecipient hides them.
            addRecipientImageButton.setVisibility(View.VISIBLE);
            addRecipientButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        trackAction("EmailList - back", "EmailList");
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips this screen. Home is brought to the front with CLEAR_TOP, and
        // the early return keeps the layout and bindings below from running.
        if (savedInstanceState != null) {
            //Return to the home screen when restored from a saved state.
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_email_edit);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
        trackScreen("EmailList");
        Button saveButton = (Button) toolbar.findViewById(R.id.btnSave);
        saveButton.setVisibility(View.GONE);

        //Create the recipients
        recipients = new ArrayList<String>();
        // The entries are copied, so edits stay local until a save replaces
        // AppState.onBehalfEmails.
        for (String email : com.honeywell.aero.mysoap.data.AppState.onBehalfEmails) {
            recipients.add(email);
        }

        //Set up the UI references
        bindRecipientViews();
        // Views must be bound here, before the refresh in onResume reads them.
        addRecipientImageButton = findNestedImageButton(R.id.update_recipient, R.id.imageButtonAdd);
        addRecipientImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRecipient();
            }
        });
        addRecipientButton = findNestedButton(R.id.update_recipient, R.id.buttonAdd);
        addRecipientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRecipient();
            }
        });
    }

    //Handle toolbar events + button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            trackAction("EmailList - back", "EmailList");
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Load the list of recipients and refresh the UI
        refreshRecipients(getIntent().getBooleanExtra("LOAD_EMAIL", false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list is rebuilt from the visible inputs, as in removeRecipient, so the refresh in
        // onResume shows the unsaved input again.
        recipients.clear();
        for (int count = 0; count < 4; count++) {
            if (recipientLayouts[count].getVisibility() == View.VISIBLE) {
                recipients.add(recipientInputs[count].getText().toString());
            }
        }
    }

    /**
     * A validation error keeps the screen open; a successful save closes it.
     */
    public void onSaveBtnClicked(View view) {

        //Validate the recipients
        if (!validateRecipients()) {
            return;
        }

        //Save the recipients
        recipients.clear();
        trackAction("EmailList - Saved Emails", "EmailList");
        // Only visible, non-empty inputs are kept, and they are trimmed. Text that is a "defaultN"
        // placeholder is left out. Whitespace-only text never gets here, because
        // it fails validation.
        for (int index = 0; index < 4; index++) {
            if (recipientLayouts[index].getVisibility() == View.VISIBLE) {
                if (!recipientInputs[index].getText().toString().isEmpty() && !recipientInputs[index].getText().toString().matches("default[0-3]"))
                    recipients.add(recipientInputs[index].getText().toString().trim());
            }
        }
        // The shared list is replaced before the database write, so it holds the new set whatever
        // status the write returns.
        com.honeywell.aero.mysoap.data.AppState.onBehalfEmails.clear();
        for (String recipient : recipients) {
            com.honeywell.aero.mysoap.data.AppState.onBehalfEmails.add(recipient);
        }

        saveRecipients();

        finish();
    }
}
