/*
 * Drives the results step of a sample. It restores the operator choice, the AOG flag and the email
 * recipients, records them in AppState.currentSample, and then does one of three things: checks
 * the engine's MSP details and opens shipping, submits the sample, or saves it as a draft. A draft
 * save sends a SAVE request first and, once it succeeds, uploads each ATTACHED attachment in turn.
 * That upload chain runs through showUploadDialog, uploadNextImage, uploadImage, markImageUploaded
 * and showUploadFailed, which share imageIndex, imagesToUpload, uploadDialog and uploadCancelled.
 * Every network reply arrives through a ResponseListener and is handled on the UI thread. After a
 * successful submit or draft save, a logged-in user's active engine leaves AppState.esnList, and
 * the user either picks another engine or is logged out.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.api.ImageUploadRequest;
import com.honeywell.aero.mysoap.api.PortalRequestWithMethod;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.api.SampleSubmitRequest;
import com.honeywell.aero.mysoap.api.SaveAndSubmitResponse;
import com.honeywell.aero.mysoap.api.SubmitMode;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.ui.view.CustomRadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Results step of the sample flow. It collects the operator choice, the AOG flag and the email
 * recipients into AppState.currentSample. From here the user can go on to shipping, submit the
 * sample, or save it as a draft and then upload its attached images one at a time.
 */
public class SampleResultActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private ImageButton imageAddButton;
    private Button addButton;
    private RadioGroup operatorRadioGroup;
    private CheckBox aogCheckBox;
    private boolean useTso;


    /**
     * Holds only one of the literals "" (nothing chosen yet), "Y" or "N", all assigned by the
     * radio listener in onCreate. The == checks elsewhere compare against those same interned
     * literals.
     */
    private String operatorOption = "";
    private String operatorName = "";
    /**
     * Filled by saveDraft with the attachments whose status is ATTACHED. showUploadDialog,
     * markImageUploaded and showUploadFailed index four fixed views by position, so the list must
     * hold at most four entries.
     */
    private List<Attachment> imagesToUpload;
    /**
     * Created by showUploadDialog. markImageUploaded, showUploadFailed, cancelImageUpload and the
     * finishing branch of uploadNextImage all use it and expect it to exist.
     */
    private Dialog uploadDialog;
    /**
     * Position in imagesToUpload of the image being sent. showUploadDialog resets it to 0, and
     * only a successful upload reply in uploadImage advances it.
     */
    private int imageIndex = 0;
    /**
     * Set by cancelImageUpload and cleared by showUploadDialog. Once it is set, no further image
     * requests are sent.
     */
    private boolean uploadCancelled = false;
    private String extraText = "";
    private String esn = "";


    /**
     * When the user chose "N" an operator name is required. Otherwise the choice and the
     * recipients are written into AppState.currentSample before proceedToShipping runs its MSP
     * check.
     */
    public void onNextBtnClick(View view) {
        EditText editText = findEditText(R.id.edittextoperator);
        if (operatorOption == "N" && TextUtils.isEmpty(editText.getText().toString())) {
            Toast toast = Toast.makeText(this, "Please enter Operator Name", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        saveOperatorChoice();
        saveEmailRecipients();
        proceedToShipping();
    }

    public void onSaveBtnClick(View view) {
        trackAction("Sample - Results - save", "Sample - Results");
        saveDraft();
    }

    /**
     * Same validation and writes as onNextBtnClick, but the sample goes straight to submitSample
     * in SUBMIT mode instead of on to shipping.
     */
    public void onSubmitBtnClick(View view) {
        EditText editText = findEditText(R.id.edittextoperator);
        if (operatorOption == "N" && TextUtils.isEmpty(editText.getText().toString())) {
            Toast toast = Toast.makeText(this, "Please enter Operator Name", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        saveOperatorChoice();
        saveEmailRecipients();
        submitSample(SubmitMode.SUBMIT);
    }

    /**
     * On return, onResume reloads the contact block from Profile, so profile edits made there show
     * up here.
     */
    public void onEditButtonClicked(View view) {
        trackAction("Sample - Results - Profile Edit", "Sample - Results");
        Intent editProfileActivity = new Intent(SampleResultActivity.this, ProfileActivity.class);
        startActivity(editProfileActivity);
    }

    /**
     * Shared by the upload dialog's single button, whose String tag selects its role.
     * showUploadDialog and markImageUploaded tag it "Cancel"; showUploadFailed tags it "Try
     * Again".
     */
    private final View.OnClickListener uploadButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            if (tag.equals("Cancel")) {
                cancelImageUpload();
            } else {
                // For "Try Again", the entry at imageIndex is redrawn by markImageUploaded and
                // then the image at that same imageIndex is sent again, because the index is not
                // advanced on this path.
                markImageUploaded();
                uploadNextImage();
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the activity is recreated from saved state, the screen is not rebuilt. The user
        // returns to HomeActivity with the activities above it cleared, and this one finishes.
        // Everything below reads AppState.currentSample.
        if (savedInstanceState != null) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_sample_submit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
        ImageButton saveButton = (ImageButton) toolbar.findViewById(R.id.btnImage);
        // Captured now so the session dialog can still name this engine after currentSample has
        // been set to null.
        esn = AppState.currentSample.getEngineSerialNumber();
        // The toolbar button is hidden, but the listener attached below still saves a draft the
        // same way onSaveBtnClick does if the button is ever shown.
        saveButton.setImageResource(R.mipmap.save);
        saveButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        saveButton.setVisibility(View.GONE);
        toolbar.findViewById(R.id.btnImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("Sample - Results - save", "Sample - Results");
                saveDraft();
            }
        });


        trackScreen("Sample - Results");
        updateStatusHeader();
        // Both this image button and the plain button below open EmailListActivity without the
        // LOAD_EMAIL extra that updateEmailList sets.
        imageAddButton = findNestedImageButton(R.id.edit_recipient, R.id.imageButtonAdd);

        imageAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(SampleResultActivity.this, EmailListActivity.class);
                startActivity(emailIntent);
            }
        });

        addButton = findNestedButton(R.id.edit_recipient, R.id.buttonAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(SampleResultActivity.this, EmailListActivity.class);
                startActivity(emailIntent);
            }
        });

        // The radio listener below captures this layout and shows it only while No is checked.
        TextInputLayout operatorLayout = (TextInputLayout) findViewById(R.id.layoutoperator);
        EditText editText = findEditText(R.id.edittextoperator);
        // An error is set only when non-empty text fails the pattern. Empty text is accepted here;
        // the required-name check happens on Next, Submit and Save when "N" is chosen.
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                } else if (!Pattern.compile("^[a-zA-Z0-9- ._@&amp;:',]*$").matcher(s.toString()).matches()) {
                    findEditText(R.id.edittextoperator).setError("Characters other than [A-Z],[a-z],[0-9],[,],[.,_,-,@,&,:,'] and space are not allowed.");
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        operatorRadioGroup = (RadioGroup) findViewById(R.id.radioOperator);
        // Selecting a choice darkens its own label, greys the other, records "Y" or "N" in
        // operatorOption, and hides or shows the operator name layout. Callbacks with isChecked
        // false change nothing.
        operatorRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CustomRadioButton radioButton = (CustomRadioButton) group.findViewById(checkedId);
                Boolean isChecked = radioButton.isChecked();

                if (checkedId == R.id.operator_yes) {
                    if (isChecked) {
                        radioButton.setTextColor(Color.parseColor("#303030"));
                        CustomRadioButton radioButtonNo = (CustomRadioButton) findViewById(R.id.operator_no);
                        radioButtonNo.setTextColor(Color.parseColor("#707070"));
                        operatorOption = "Y";
                        operatorLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (isChecked) {
                        radioButton.setTextColor(Color.parseColor("#303030"));
                        CustomRadioButton radioButtonYes = (CustomRadioButton) findViewById(R.id.operator_yes);
                        radioButtonYes.setTextColor(Color.parseColor("#707070"));
                        operatorOption = "N";
                        operatorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Checking Yes fires the listener first, so operatorOption starts as "Y". A stored "N"
        // then switches to No and restores the saved name. A null stored choice keeps the Yes
        // default.
        operatorRadioGroup.check(R.id.operator_yes);
        if (AppState.currentSample.getIsOperator() != null) {
            if (AppState.currentSample.getIsOperator().equalsIgnoreCase("N")) {
                operatorRadioGroup.check(R.id.operator_no);

                // This makes the name field itself visible; its enclosing layout was already shown
                // by the radio listener when No was checked.
                editText.setVisibility(View.VISIBLE);
                if (AppState.currentSample.getOperatorName() != null) {
                    if (!TextUtils.isEmpty(AppState.currentSample.getOperatorName())) {
                        editText.setText(AppState.currentSample.getOperatorName());
                    }
                }
            } else {
                operatorRadioGroup.check(R.id.operator_yes);
            }
        }

        aogCheckBox = (CheckBox) findViewById(R.id.checkBoxAOG);
        // The listener is attached before the stored value is applied, so restoring "Y" runs
        // onCheckedChanged, which tracks the kit request and writes "Y" back. setChecked(false) on
        // a box that is already unchecked fires no callback. A null stored value leaves the box as
        // laid out.
        aogCheckBox.setOnCheckedChangeListener(this);

        if (AppState.currentSample.getAogRequested() != null) {
            if (AppState.currentSample.getAogRequested().equalsIgnoreCase("Y")) {
                aogCheckBox.setChecked(true);
            } else {
                aogCheckBox.setChecked(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume and passed through unchanged to ShippingDetailsActivity, which ignores it.
        useTso = getIntent().getBooleanExtra("useTSO", false);
        // Runs on every resume, so recipients added in EmailListActivity and edits made in
        // ProfileActivity, both started from this screen, appear when the user comes back.
        showContactInfo();
        // The toolbar title includes the kit number only when one is set; otherwise it stays as it
        // was.
        if (AppState.currentSample.getSampleKitNo() != null) {
            getSupportActionBar().setTitle("Results: " + AppState.currentSample.getSampleKitNo());
        }
    }

    @Override
    public void onBackPressed() {
        trackAction("Sample - Results - back", "Sample - Results");
        // An upload in progress is marked cancelled and its dialog closed before the activity is
        // left, so no further images are sent.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            cancelImageUpload();
        } else {
            trackAction("Sample - Results - back", "Sample - Results");
        }
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen directly with finish rather than going through
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            trackAction("Sample - Results - back", "Sample - Results");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike the two add buttons wired in onCreate, this opens the email list with LOAD_EMAIL set
     * to true.
     */
    public void updateEmailList(View view) {
        Intent emailIntent = new Intent(this, EmailListActivity.class);
        emailIntent.putExtra("LOAD_EMAIL", true);
        startActivity(emailIntent);
    }


    /**
     * Sends one attachment unless the upload was cancelled. On success it ticks the entry,
     * advances imageIndex, and then either finishes the chain, when that was the last image, or
     * sends the next one. Example with three images: after the third success imageIndex becomes 3,
     * which is greater than 3 - 1, so the dialog closes and clearDraft runs.
     */
    private void uploadImage(Attachment attachment) {
        if (!uploadCancelled) {
            ResponseListener responseListener;
            ImageUploadRequest imageUploadRequest = new ImageUploadRequest(attachment, ApiVersion.V1);
            responseListener = new ResponseListener() {
                @Override
                public void onResponse(final ResponseModel response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (response.getStatus() == ResponseCode.SUCCEED) {
                                markImageUploaded();
                                imageIndex += 1;
                                if (imageIndex > imagesToUpload.size() - 1) {

                                    uploadDialog.dismiss();
                                    clearDraft(true);
                                } else if (!uploadCancelled) {
                                    uploadNextImage();
                                }
                            } else if (response.getStatus() == ResponseCode.FAILURE) {
                                // A timeout only closes the dialog and shows a toast; imageIndex
                                // stays put and no Try Again button is offered. Any other failure
                                // puts the dialog into its failed state. Statuses other than
                                // SUCCEED and FAILURE are not handled.
                                if (!TextUtils.isEmpty(response.getMessage())) {
                                    if (response.getMessage().contains("Request timeout")) {
                                        uploadDialog.dismiss();
                                        final Toast toast = Toast.makeText(SampleResultActivity.this, "Poor internet connection.Please try after some time.", Toast.LENGTH_SHORT);
                                        toast.show();
                                        return;
                                    }
                                }
                                showUploadFailed();
                            }

                        }
                    });
                }
            };
            NetworkService.getInstance().request(imageUploadRequest, responseListener);
        }
    }

    private void submitSample(final SubmitMode submitMode) {
        showLoading();
        ResponseListener responseListener;
        // The device key is read from PreferenceStore for each request, and each successful reply
        // stores the key it returns.
        SampleSubmitRequest sampleSubmitRequest = new SampleSubmitRequest(submitMode, PreferenceStore.getInstance().getDeviceKey(getBaseContext()), ApiVersion.V1);
        responseListener = new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                // The reply arrives on a worker thread; the dialogs and toasts are shown on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                hideLoading();

                // On success the reply must be a SaveAndSubmitResponse for the cast. The sample is
                // then dropped from AppState, and for a logged-in user the submitted engine leaves
                // esnList. If engines remain, the session dialog is shown instead of the success
                // dialog. If none remain, the user is logged out before the success dialog
                // appears.
                if (response.getStatus() == ResponseCode.SUCCEED) {
                    trackAction("Sample - Results - submit", "Sample - Results");
                    String deviceKey = ((SaveAndSubmitResponse)response).getDeviceKey();
                    PreferenceStore.getInstance().setDeviceKey(getBaseContext(), deviceKey);
                    AppState.currentSample = null;
                    if (AppState.isLoggedIn) {
                        AppState.esnList.remove(AppState.activeEngine);
                        AppState.activeEngine = null;

                        if ((AppState.esnList.size() > 0)) {
                            showSessionDialog(false);
                            return;
                        } else {
                            AppState.isLoggedIn = false;
                            AppState.onBehalfEmails.clear();

                        }
                    }
                    showSuccessDialog(submitMode);
                } else if (response.getStatus() == ResponseCode.PERMISSION_DENIED || response.getStatus() == ResponseCode.FAILURE) {

                    // Permission and failure replies show the server's message. Any other
                    // non-success status only hides the loading indicator.
                    final Toast toast = Toast.makeText(SampleResultActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                    }
                });
            }
        };
        NetworkService.getInstance().request(sampleSubmitRequest, responseListener);
    }

    /**
     * Ends a draft save. It drops the sample and, for a logged-in user, removes the active engine
     * from esnList. With engines left, the session dialog is shown instead of the draft-saved
     * dialog. With none left, the user is logged out and the session token and every stored
     * shipping field are reset to empty.
     */
    private void clearDraft(boolean isSaveDraft) {
        AppState.currentSample = null;
        if (AppState.isLoggedIn ) {
            AppState.esnList.remove(AppState.activeEngine);
            AppState.activeEngine = null;

            if ((AppState.esnList.size() > 0)) {
                showSessionDialog(false);
                return;
            } else {
                AppState.isLoggedIn = false;
                AppState.onBehalfEmails.clear();
                AppState.sessionToken = "";
                AppState.shippingAddress1 = "";
                AppState.shippingAddress2 = "";
                AppState.shippingCity = "";
                AppState.shippingCompany = "";
                AppState.shippingCountry = "";
                AppState.shippingPostalCode = "";
                AppState.shippingState = "";
            }
        }
        showDraftSavedDialog();
    }

    /**
     * Shows the result dialog after a submit. In SAVE mode it swaps in the information icon and a
     * draft message; otherwise the layout's own text stays. OK returns to HomeActivity with the
     * stack cleared and HomeActivityDraftLoad set to whether the mode was SAVE.
     */
    private void showSuccessDialog(final SubmitMode submitMode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_message_dialog);
        String message;
        dialog.setCanceledOnTouchOutside(false);
        if (submitMode == SubmitMode.SAVE) {
            ImageView imageView = (ImageView) dialog.findViewById(R.id.imgSuccess);
            imageView.setImageResource(R.mipmap.iconinformation);
            TextView textView = (TextView) dialog.findViewById(R.id.dialog_info);
            textView.setTextColor(Color.parseColor("#545454"));
            message = "Your draft has been saved.Please not that your sample has not been submitted.Complete the draft to submit the form.";
            ((TextView) dialog.findViewById(R.id.dialog_info)).setText(message);
        }
        final Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent homeIntent = new Intent(SampleResultActivity.this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("HomeActivityDraftLoad", submitMode == SubmitMode.SAVE);
                startActivity(homeIntent);
            }
        });
        // Neither the back key nor a touch outside can close the dialog, so the OK button is the
        // only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Lists the remaining fleet engines, one per checkbox. There are five checkboxes, so
     * AppState.esnList must hold at most five entries. The cast also requires it to be an
     * ArrayList.
     */
    private void showSessionDialog(boolean isSuccessDialogVisiable) {
        AppState.currentSample = null;
        final Dialog dialog = new Dialog(SampleResultActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.session_message_dialog);
        String message = "Your current sample has been saved for ESN " + esn + ".Please select an ESN to continue or cancel. ";
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(message);
        dialog.setCanceledOnTouchOutside(false);
        final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN1));
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN2));
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN3));
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN4));
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN5));
        ArrayList<FleetEngineInfo> engineInfoArray = (ArrayList<FleetEngineInfo>) AppState.esnList;
        int index = 0;

        // Fills one checkbox per engine in esnList order, so checkbox position i stands for
        // esnList.get(i). The OK handler relies on this order.
        for (index = 0; index < engineInfoArray.size(); index++) {
            checkBoxes.get(index).setText(engineInfoArray.get(index).getSerialNumber());
            checkBoxes.get(index).setVisibility(View.VISIBLE);
            final int finalIndex = index;
            checkBoxes.get(index).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a box unchecks the other four, so the boxes act like a radio group.
                    // The unchecked callbacks this triggers do nothing because isChecked is false.
                    if (isChecked) {
                        if (finalIndex == 0) {
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (finalIndex == 1) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (finalIndex == 2) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (finalIndex == 3) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (finalIndex == 4) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                        }
                    }
                    return;
                }
            });
        }

        // Here index equals the engine count, and the boxes from that position up to the fifth are
        // hidden. For example, two engines leave index at 2, which hides boxes 3, 4 and 5.
        for (int i = index; i < 5; i++) {
            checkBoxes.get(i).setVisibility(View.GONE);
        }

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_Action_cancel);
        // Cancel ends the fleet session. It logs the user out, sets esnList to null, and clears
        // the active engine, the aircraft and the on-behalf emails before going home with
        // HomeActivityDraftLoad true.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppState.isLoggedIn = false;
                AppState.esnList = null;
                AppState.activeEngine = null;
                AppState.activeAircraft = null;
                AppState.onBehalfEmails.clear();
                Intent homeIntent = new Intent(SampleResultActivity.this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("HomeActivityDraftLoad", true);
                startActivity(homeIntent);
            }
        });

        final Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first visible checked box, makes its engine active and opens
                // ScanKitActivity. With nothing checked the click does nothing and the dialog
                // stays open.
                boolean isSelected = false;
                for (int i = 0; i < AppState.esnList.size(); i++) {
                    if (checkBoxes.get(i).getVisibility() == View.VISIBLE) {
                        if (checkBoxes.get(i).isChecked()) {
                            AppState.activeEngine = AppState.esnList.get(i);
                            isSelected = true;
                            break;
                        }

                    }
                }

                if (isSelected) {
                    dialog.dismiss();
                    Intent scanKitIntent = new Intent(SampleResultActivity.this, ScanKitActivity.class);
                    scanKitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(scanKitIntent);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Marks Results as the current step. Only Results gets the blue; the two earlier steps share
     * the dark color also used for a selected operator choice, and Shipping gets a lighter grey.
     */
    private void updateStatusHeader() {
        View statusHeader = findViewById(R.id.details_status_header_layout);
        TextView textView = (TextView) statusHeader.findViewById(R.id.txtIdentifyDone);
        textView.setTextColor(Color.parseColor("#303030"));
        textView = (TextView) statusHeader.findViewById(R.id.txtDetailsDone);
        textView.setTextColor(Color.parseColor("#303030"));
        textView = (TextView) statusHeader.findViewById(R.id.txtResultsDone);
        textView.setTextColor(Color.parseColor("#1792e7"));
        textView = (TextView) statusHeader.findViewById(R.id.txtShippingDone);
        textView.setTextColor(Color.parseColor("#A0A0A0"));
    }

    private void showContactInfo() {
        // The profile email is shown first, with each extra recipient from AppState.onBehalfEmails
        // on its own line. saveEmailRecipients stores the same list joined with ";".
        String recipientInfo = Profile.Companion.getInstance().getEmailId();
        if (AppState.onBehalfEmails.size() > 0) {
            for (String s : AppState.onBehalfEmails) {
                recipientInfo = recipientInfo + "\n" + s;
            }
        }
        // The recipient block shows the joined text built above, while the contact block below
        // shows the profile's company, mobile number and email.
        TextView exchangeBoxTitle = findNestedTextView(R.id.layoutemails, R.id.textemailsdata);
        exchangeBoxTitle.setText(recipientInfo);
        View contactLine = findViewById(R.id.contact_line);
        TextView lineTitle = (TextView) contactLine.findViewById(R.id.textLine);
        lineTitle.setText("CONTACT FOR ANALYSIS RESULTS");
        Profile profile = Profile.Companion.getInstance();
        findTextView(R.id.textCompanyName).setText(profile.getCompanyName());
        findTextView(R.id.textPhoneNumber).setText(profile.getMobileNo());
        findTextView(R.id.textEmailID).setText(profile.getEmailId());
        RecommendationText.registerDescription("TAG", profile.getCountry());

        // Joins the non-empty parts with ", " in this order: address line 1, address line 2, city,
        // state, postal code, country. For example, city "X" and postal code "123" alone give
        // "X, 123". Each getter must return a non-null string, because isEmpty is called on it.
        String addressString = "";
        if (!profile.getAddress1().isEmpty()) {
            addressString = profile.getAddress1();
        }
        if (!profile.getAddress2().isEmpty()) {
            if (addressString.isEmpty()) {
                addressString = profile.getAddress2();
            } else {
                addressString = addressString + ", " + profile.getAddress2();
            }
        }
        if (!profile.getCity().isEmpty()) {
            if (addressString.isEmpty()) {
                addressString = profile.getCity();
            } else {
                addressString = addressString + ", " + profile.getCity();
            }
        }
        if (!profile.getState().isEmpty()) {
            if (addressString.isEmpty()) {
                addressString = profile.getState();
            } else {
                addressString = addressString + ", " + profile.getState();
            }
        }

        if (!profile.getPostalCode().isEmpty()) {
            if (addressString.isEmpty()) {
                addressString = profile.getPostalCode();
            } else {
                addressString = addressString + ", " + profile.getPostalCode();
            }
        }
        if (!profile.getCountry().isEmpty()) {
            if (addressString.isEmpty()) {
                addressString = profile.getCountry();
            } else {
                addressString = addressString + ", " + profile.getCountry();
            }
        }
        // When every part is empty, the address line is hidden rather than shown blank.
        if (!addressString.isEmpty()) {
            findTextView(R.id.textAddress).setVisibility(View.VISIBLE);
            findTextView(R.id.textAddress).setText(addressString);
        } else {
            findTextView(R.id.textAddress).setVisibility(View.GONE);
        }
    }

    /**
     * Joins AppState.onBehalfEmails with ";" and no trailing separator; for example, the entries
     * "a" and "b" give "a;b". An empty list stores an empty string, so any earlier value is
     * replaced.
     */
    private void saveEmailRecipients() {
        if (AppState.onBehalfEmails.size() > 0) {
            String email = AppState.onBehalfEmails.get(0);
            for (int index = 1; index < AppState.onBehalfEmails.size(); index++) {
                email = email + ";" + AppState.onBehalfEmails.get(index);
            }
            AppState.currentSample.setOnBehalfOfMailIds(email);
        } else {
            AppState.currentSample.setOnBehalfOfMailIds("");
        }
    }

    /**
     * Validates like onNextBtnClick, writes the choices, then sends a SAVE request. Images are
     * uploaded only after the server accepts the draft. When no attachment is ATTACHED, the draft
     * is finished straight away through clearDraft.
     */
    private void saveDraft() {
        EditText operatorText = findEditText(R.id.edittextoperator);
        if (operatorOption == "N" && TextUtils.isEmpty(operatorText.getText().toString())) {
            Toast toast = Toast.makeText(this, "Please enter Operator Name", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        saveOperatorChoice();
        saveEmailRecipients();
        showLoading();
        SampleSubmitRequest sampleSubmitRequest = new SampleSubmitRequest(SubmitMode.SAVE, PreferenceStore.getInstance().getDeviceKey(getBaseContext()), ApiVersion.V1);
        NetworkService.getInstance().request(sampleSubmitRequest, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                SampleResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (response.getStatus() == ResponseCode.SUCCEED) {
                            // The reply must be a SaveAndSubmitResponse for the cast; its device
                            // key replaces the stored one.
                            String deviceKey = ((SaveAndSubmitResponse)response).getDeviceKey();
                            PreferenceStore.getInstance().setDeviceKey(getBaseContext(), deviceKey);
                            if (AppState.currentSample.getAttachments().size() > 0) {
                                imagesToUpload = new ArrayList<>();
                                for (Attachment attachment : AppState.currentSample.getAttachments()) {
                                    if (attachment.getStatus().equals(Attachment.AttachmentStatus.ATTACHED)) {
                                        imagesToUpload.add(attachment);
                                    }
                                }
                                if (imagesToUpload.size() > 0) {

                                    // showUploadDialog must run first: it creates uploadDialog and
                                    // resets imageIndex and uploadCancelled, all of which
                                    // uploadNextImage reads.
                                    showUploadDialog();
                                    uploadNextImage();
                                } else {
                                    clearDraft(true);
                                }
                            }
                            else {
                                clearDraft(true);
                            }
                        } else if (response.getStatus() == ResponseCode.PERMISSION_DENIED || response.getStatus() == ResponseCode.FAILURE) {

                            final Toast toast = Toast.makeText(SampleResultActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the image at imageIndex while one is left and the upload has not been cancelled.
     * Otherwise it closes the dialog and ends the session step much as clearDraft does, except
     * that the session token and the shipping fields are not reset here.
     */
    private void uploadNextImage() {
        if (imageIndex <= imagesToUpload.size() - 1 && !uploadCancelled) {
            Attachment attachment = imagesToUpload.get(imageIndex);
            uploadImage(attachment);
        } else {
            uploadDialog.dismiss();
            if (AppState.isLoggedIn) {
                AppState.esnList.remove(AppState.activeEngine);
                AppState.activeEngine = null;

                if ((AppState.esnList.size() > 0)) {
                    showSessionDialog(false);
                    return;
                } else {
                    AppState.isLoggedIn = false;
                    AppState.onBehalfEmails.clear();

                }
            }
            showDraftSavedDialog();
        }
    }

    /**
     * Builds the dialog for up to four images: one named row per image, the remaining rows hidden,
     * a spinner on the first row and progress at 0. For example, with two images rows 3 and 4 are
     * hidden and the status reads "Uploading Images  1/2".
     */
    private void showUploadDialog() {
        uploadDialog = new Dialog(SampleResultActivity.this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.uploading_images_dialog);
        TextView imageTextView[] = new TextView[4];
        imageTextView[0] = (TextView) uploadDialog.findViewById(R.id.textImage1);
        imageTextView[1] = (TextView) uploadDialog.findViewById(R.id.textImage2);
        imageTextView[2] = (TextView) uploadDialog.findViewById(R.id.textImage3);
        imageTextView[3] = (TextView) uploadDialog.findViewById(R.id.textImage4);

        ImageView imageView[] = new ImageView[4];
        imageView[0] = (ImageView) uploadDialog.findViewById(R.id.imageView1);
        imageView[1] = (ImageView) uploadDialog.findViewById(R.id.imageView2);
        imageView[2] = (ImageView) uploadDialog.findViewById(R.id.imageView3);
        imageView[3] = (ImageView) uploadDialog.findViewById(R.id.imageView4);

        int imagesToUploadCount = 0;

        for (int index = 0; index < imagesToUpload.size(); index++) {
            imageTextView[index].setText(imagesToUpload.get(index).getName());
            imageTextView[index].setVisibility(View.VISIBLE);
            imageView[index].setVisibility(View.GONE);
            imagesToUploadCount += 1;
        }
        for (int index = imagesToUploadCount; index < imageTextView.length; index++) {
            imageTextView[index].setVisibility(View.GONE);
            imageView[index].setVisibility(View.GONE);
        }
        TextView messgeTextView = (TextView) uploadDialog.findViewById(R.id.detailMessage);
        messgeTextView.setText("Please wait, your sample will be saved after the images have been uploaded.");

        uploadDialog.setCanceledOnTouchOutside(false);
        Button dialogButton = (Button) uploadDialog.findViewById(R.id.cancelImagesUpload);
        dialogButton.setTag("Cancel");
        dialogButton.setOnClickListener(uploadButtonListener);
        // Resetting here lets a new save start from the first image even after an earlier run was
        // cancelled or failed.
        imageIndex = 0;
        uploadCancelled = false;
        final String message = String.format("Uploading Images  %s/%s", imageIndex + 1, imagesToUpload.size());
        TextView statusText = (TextView) uploadDialog.findViewById(R.id.txtImagesUpload);
        statusText.setText(message);
        final ProgressBar progressBar = (ProgressBar) uploadDialog.findViewById(R.id.uploadStatus);
        progressBar.setProgress((imageIndex) * 100 / imagesToUpload.size());

        // One full turn every 700 ms around the view's centre, repeated indefinitely, acts as the
        // busy indicator until markImageUploaded or showUploadFailed clears the animation.
        final RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(700);

        imageView[0].setVisibility(View.VISIBLE);
        imageView[0].startAnimation(rotateAnimation);
        uploadDialog.show();
    }


    /**
     * Redraws the entry at imageIndex as done: its spinner becomes a success icon, the next row
     * (if any) starts spinning, and progress becomes (imageIndex + 1) * 100 / count. For example,
     * three images at imageIndex 0 give the status "1/3" and progress 33. uploadImage advances
     * imageIndex only after this call.
     */
    private void markImageUploaded() {
        ImageView imageView[] = new ImageView[4];
        imageView[0] = (ImageView) uploadDialog.findViewById(R.id.imageView1);
        imageView[1] = (ImageView) uploadDialog.findViewById(R.id.imageView2);
        imageView[2] = (ImageView) uploadDialog.findViewById(R.id.imageView3);
        imageView[3] = (ImageView) uploadDialog.findViewById(R.id.imageView4);
        int imageCount = imagesToUpload.size();
        final String message = String.format("Uploading Images  %s/%s", imageIndex + 1, imageCount);
        imageView[imageIndex].setAnimation(null);
        imageView[imageIndex].setImageResource(R.mipmap.success);
        imageView[imageIndex].setVisibility(View.VISIBLE);
        // A next row exists only while imageIndex + 1 is still a valid position, so after the last
        // image no new spinner starts.
        if (imageIndex + 1 <= imagesToUpload.size() - 1) {
            final RotateAnimation rotateAnimation = new RotateAnimation(
                    0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(700);
            imageView[imageIndex + 1].setVisibility(View.VISIBLE);
            imageView[imageIndex + 1].startAnimation(rotateAnimation);
        }
        TextView statusText = (TextView) uploadDialog.findViewById(R.id.txtImagesUpload);
        statusText.setText(message);
        final ProgressBar progressBar = (ProgressBar) uploadDialog.findViewById(R.id.uploadStatus);
        TextView messgeTextView = (TextView) uploadDialog.findViewById(R.id.detailMessage);
        messgeTextView.setText("Please wait, your sample will be saved after the images have been uploaded.");
        progressBar.setProgress((imageIndex + 1) * 100 / imageCount);
        // Restores the Cancel role in case showUploadFailed had turned the button into Try Again.
        Button dialogButton = (Button) uploadDialog.findViewById(R.id.cancelImagesUpload);
        dialogButton.setText("Cancel");
        dialogButton.setTag("Cancel");
    }

    /**
     * Puts the dialog into its failed state for the image at imageIndex: warning icon, failure
     * texts, progress counting only the images before it, and the button retagged Try Again so the
     * next click resends that image. For example, three images failing at imageIndex 1 give
     * progress 1 * 100 / 3 = 33.
     */
    private void showUploadFailed() {
        ImageView imageView[] = new ImageView[4];
        imageView[0] = (ImageView) uploadDialog.findViewById(R.id.imageView1);
        imageView[1] = (ImageView) uploadDialog.findViewById(R.id.imageView2);
        imageView[2] = (ImageView) uploadDialog.findViewById(R.id.imageView3);
        imageView[3] = (ImageView) uploadDialog.findViewById(R.id.imageView4);
        int imageCount = imagesToUpload.size();
        final String message = "Upload image failed";
        TextView statusText = (TextView) uploadDialog.findViewById(R.id.txtImagesUpload);
        statusText.setText(message);
        TextView messgeTextView = (TextView) uploadDialog.findViewById(R.id.detailMessage);

        messgeTextView.setText("Your sample has been saved successfully." +
                "But, image upload has failed." +
                "Please try agin to upload.");
        final ProgressBar progressBar = (ProgressBar) uploadDialog.findViewById(R.id.uploadStatus);
        progressBar.setProgress((imageIndex) * 100 / imageCount);
        imageView[imageIndex].setAnimation(null);
        imageView[imageIndex].setImageResource(R.mipmap.warning);
        imageView[imageIndex].setVisibility(View.VISIBLE);
        Button dialogButton = (Button) uploadDialog.findViewById(R.id.cancelImagesUpload);
        dialogButton.setText("Try Again");
        dialogButton.setTag("Try Again");
        dialogButton.setOnClickListener(uploadButtonListener);
    }

    /**
     * Only raises the flag and closes the dialog; a request already sent is not withdrawn.
     * uploadImage and uploadNextImage check the flag before sending more.
     */
    private void cancelImageUpload() {
        uploadCancelled = true;
        uploadDialog.dismiss();
        trackAction("Sample - Results - cancel Image Upload", "Sample - Results");
    }

    /**
     * With no choice made, nothing is written. A "Y" choice does not clear an operator name stored
     * earlier in the sample.
     */
    private void saveOperatorChoice() {
        EditText editText = findEditText(R.id.edittextoperator);
        if (operatorOption == "N") {
            AppState.currentSample.setIsOperator("N");
            AppState.currentSample.setOperatorName(editText.getText().toString());
        } else if (operatorOption == "Y") {
            AppState.currentSample.setIsOperator("Y");
        }
    }

    /**
     * Reuses the success layout with its title hidden, a warning icon and the draft message. OK
     * returns to HomeActivity with the stack cleared and HomeActivityDraftLoad true.
     */
    private void showDraftSavedDialog() {
        final Dialog dialog = new Dialog(SampleResultActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_message_dialog);
        String message;
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        message = "Your draft has been saved. Please note that your sample has not been submitted. Complete the draft to submit the form.";
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(message);
        ((ImageView) dialog.findViewById(R.id.imgSuccess)).setImageResource(R.mipmap.warning);
        ((TextView) dialog.findViewById(R.id.dialog_info)).setTextColor(Color.parseColor("#545454"));
        trackAction("Sample - Results - save draft", "Sample - Results");
        final Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent homeIntent = new Intent(SampleResultActivity.this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("HomeActivityDraftLoad", true);
                startActivity(homeIntent);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Only the AOG checkbox is registered with this listener. Checking it tracks the kit request
     * and stores "Y"; unchecking stores "N" without tracking.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBoxAOG:

                if (isChecked) {
                    trackAction("Sample - Results - Kit Requested", "Sample - Results");
                    AppState.currentSample.setAogRequested("Y");
                } else {
                    AppState.currentSample.setAogRequested("N");
                }

                break;
        }
    }

    /**
     * Asks the portal for the engine's MSP details before opening shipping. The request is made
     * only when the sample has an engine model whose number is not -1. Otherwise the MSP status is
     * set to UNKNOWN and the user stays on this screen with no message.
     */
    private void proceedToShipping() {
        if ((AppState.currentSample.getEngineModel() != null) && AppState.currentSample.getEngineModel().getNumber() != -1) {

            // For example, type name T, serial S1, model number 7 and kit K1 give
            // mspDetails?engineType=T&engineSerialNum=S1&engineModel=7&sampleKitNo=K1, with each
            // value inserted exactly as it is.
            final String extensionURL = String.format("mspDetails?engineType=%s&engineSerialNum=%s&engineModel=%s&sampleKitNo=%s",
                    AppState.currentSample.getEngineType().getName(),
                    AppState.currentSample.getEngineSerialNumber(),
                    AppState.currentSample.getEngineModel().getNumber(),
                    AppState.currentSample.getSampleKitNo());
            PortalRequestWithMethod request = new PortalRequestWithMethod(extensionURL, Request.Method.GET, ApiVersion.V1);
            showLoading();
            NetworkService.getInstance().request(request, new ResponseListener() {
                @Override
                public void onResponse(final ResponseModel response) {
                    SampleResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideLoading();
                            // Only a successful reply opens shipping. A failure shows the server's
                            // message, and other statuses only hide the loading indicator.
                            if (response.getStatus() == ResponseCode.SUCCEED) {
                                Intent intent = new Intent(SampleResultActivity.this, ShippingDetailsActivity.class);
                                intent.putExtra("useTSO", useTso);
                                startActivity(intent);
                            } else if (response.getStatus() == ResponseCode.FAILURE) {
                                final Toast toast = Toast.makeText(SampleResultActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                }
            });
        } else {
            AppState.engineDetails.setMspStatus("UNKNOWN");
        }
    }
}
