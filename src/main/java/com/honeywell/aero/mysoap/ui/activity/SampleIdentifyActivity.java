/*
 * Runs the screen where a user ties an oil sample kit to an engine and aircraft. onCreate reads
 * the kit number from the launching intent and calls initForm. initForm prepares the shared
 * AppState.currentSample, fills the engine serial suggestions and the type spinner from the local
 * database, and wires the listeners. A type choice feeds populateModelSpinner, and picking a known
 * serial runs lookupEngineSerial to prefill the form from the stored engine record. Next validates
 * the form, has the server check the serial, then copies the form into currentSample, stores the
 * engine row and opens the details screen. Save does the same local steps and posts a draft
 * instead, and the steps share state through AppState statics and the fields that the spinner
 * listeners set.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.EngineSampleRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.api.SampleSubmitRequest;
import com.honeywell.aero.mysoap.api.SaveAndSubmitResponse;
import com.honeywell.aero.mysoap.api.SubmitMode;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.BasicEngineDetails;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.ModelNumber;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.model.SampleType;
import com.honeywell.aero.mysoap.ui.adapter.SpinnerAdapter;
import com.honeywell.aero.mysoap.ui.adapter.SuggestionAdapter;
import com.honeywell.aero.mysoap.ui.view.CustomEditText;
import com.honeywell.aero.mysoap.ui.view.CustomFontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SampleIdentifyActivity extends BaseActivity {
    /**
     * Mirror of AppState.currentSample, set by updateSubtitle and fillSampleFromForm.
     * populateModelSpinner reads its spare equipment flag from here, so while it is still null the
     * spare box starts unchecked.
     */
    private OilSample sample;
    /**
     * Set to true only by showDraftFoundDialog and never cleared here; while true, initForm takes
     * the draft branches instead of filling engine data from the active engine.
     */
    private boolean draftFound = false;
    /**
     * Starts as the "barcode" intent extra, then is replaced by the draft's kit in
     * showDraftFoundDialog and by the sample's kit in updateSubtitle. It goes into the title, the
     * kit label and the engine check request.
     */
    private String kitNumber;
    /**
     * Serial of the active engine, recorded by initForm and quoted in the saved or discarded
     * message when more engines remain.
     */
    private String savedEsn = "";

    /**
     * Type code of the selected spinner entry; -1 means the placeholder type, which validateForm
     * rejects.
     */
    private int engineTypeId = 0;
    /**
     * Category of the selected type; -1 means the placeholder, and spareCategoryCode turns on the
     * spare APU rules.
     */
    private int engineCategory = 0;
    /**
     * Set by the model spinner listener; -1 means the placeholder model and blocks validation. It
     * keeps its old value when a type with no models is chosen.
     */
    private int engineModelId = 0;
    /**
     * Model id that lookupEngineSerial wants selected once a model list is shown; 0 means none.
     * populateModelSpinner prefers it, and the model listener resets it to 0 after any pick.
     */
    private int pendingModelId = 0;
    /**
     * Serial text captured by validateForm, later sent in the engine check request and shown in
     * the confirm dialog.
     */
    private String engineSerialInput = "";

    private RelativeLayout modelLayout;
    private Spinner modelSpinner, engineTypeSpinner;
    private AutoCompleteTextView engineSerialField;

    private CheckBox spareApuCheckBox;
    private TextView spareView;
    /**
     * Category code for which the spare APU checkbox appears and the aircraft fields become
     * required unless that box is ticked.
     */
    private final int spareCategoryCode=777;
    /**
     * Kept in step with the checkbox by its listener; updateFieldHints, validateForm and
     * fillSampleFromForm read it instead of the view.
     */
    private boolean spareApuChecked = false;

    /**
     * Treats any non-empty flag other than "N" in any case as ticked: "Y" ticks the box, while
     * "n", "" and null untick it. Once initForm has attached the checkbox listener, a change here
     * also updates spareApuChecked and the hints.
     */
    private void applySpareApuFlag(String flag) {
        boolean checked = !TextUtils.isEmpty(flag) && !flag.equalsIgnoreCase("N");
        spareApuCheckBox.setChecked(checked);
    }

    /**
     * Shows the model row and loads the given list, which ends with the placeholder model, into
     * the model spinner. It then picks the initial entry and switches the spare APU controls for
     * the current category.
     */
    private void populateModelSpinner(final List<ModelNumber> models) {
        modelLayout.setVisibility(View.VISIBLE);
        ((SpinnerAdapter) modelSpinner.getAdapter()).setItems(models);
        ((SpinnerAdapter) modelSpinner.getAdapter()).notifyDataSetChanged();

        // Selection is posted so it runs on a later UI pass, after the adapter has taken the new
        // items.
        modelSpinner.post(new Runnable() {
            @Override
            public void run() {
                int position;
                if (pendingModelId != 0) {
                    // The probe carries only an id and an empty name, so it is found only when
                    // ModelNumber equality compares ids and not names.
                    position = models.indexOf(new ModelNumber(pendingModelId, ""));
                } else {
                    // find the right position
                    if(AppState.currentSample != null && AppState.currentSample.getEngineModel() != null) {
                        position = models.indexOf(AppState.currentSample.getEngineModel());
                    }else {
                        // With no pending or stored model, the last entry is chosen, which is the
                        // placeholder added by the type listener.
                        position = models.size() - 1;
                    }
                }
                modelSpinner.setSelection(position);
            }
        });

        TextView tv = (TextView) findViewById(R.id.textModelEngineType);
        String spareApu = "";

        // Both branches set the same label. They differ in showing the spare APU controls and in
        // reading the spare flag from the sample. Outside the spare category spareApu stays "", so
        // the box is unticked and spareApuChecked falls back to false.
        if (engineCategory == spareCategoryCode) {
            tv.setText("*Select Engine Model");
            spareApuCheckBox.setVisibility(View.VISIBLE);
            spareView.setVisibility(View.VISIBLE);
            if (sample != null) {
                spareApu = sample.getSpareEquipment();
            }
        } else {
            tv.setText("*Select Engine Model");
            spareApuCheckBox.setVisibility(View.GONE);
            spareView.setVisibility(View.GONE);
        }

        applySpareApuFlag(spareApu);
        updateFieldHints();
        // A new listener replaces the old one on each call. Clearing pendingModelId means a later
        // refill falls back to the sample's model or the placeholder, and picking the placeholder
        // sets engineModelId to -1.
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ModelNumber selectedModel = models.get(position);
                pendingModelId = 0;
                engineModelId = selectedModel.getNumber();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * This is shown after a draft save when more engines remain. currentSample is cleared first
     * so the next engine starts from a new sample.
     */
    private void showSavedOrDiscardedDialog(boolean isDiscarded) {

        AppState.currentSample = null;

        // Shown when a draft save succeeds while engines remain in AppState.esnList. It lets the
        // user pick the next engine from up to five checkboxes or end the session.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.session_message_dialog);

        String messageStart;
        if (isDiscarded) {
            messageStart = "Your current sample has been discarded for ESN ";
        } else {
            messageStart = "Your current sample has been saved for ESN ";
        }
        String info = messageStart + savedEsn + ".Please select an ESN to continue or cancel. ";

        TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
        dialogInfo.setText(info);

        dialog.setCanceledOnTouchOutside(false);

        // Fixed list of the five checkboxes in the dialog layout; the index in this list matches
        // the index in engineInfoList.
        final ArrayList<CheckBox> cbList = new ArrayList<>();
        cbList.add((CheckBox) dialog.findViewById(R.id.cbESN1));
        cbList.add((CheckBox) dialog.findViewById(R.id.cbESN2));
        cbList.add((CheckBox) dialog.findViewById(R.id.cbESN3));
        cbList.add((CheckBox) dialog.findViewById(R.id.cbESN4));
        cbList.add((CheckBox) dialog.findViewById(R.id.cbESN5));

        // The cast needs AppState.esnList to be an ArrayList. The loop needs it to hold at
        // most five entries, one per checkbox.
        final ArrayList<FleetEngineInfo> engineInfoList = (ArrayList<FleetEngineInfo>) AppState.esnList;
        // Labels and shows one checkbox per remaining engine, and gives each one a listener that
        // unticks the others.
        for(int i=0; i < engineInfoList.size(); i++){
            cbList.get(i).setText(engineInfoList.get(i).getSerialNumber());
            cbList.get(i).setVisibility(View.VISIBLE);
            final int index = i;
            cbList.get(i).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Makes the boxes behave like radio buttons: ticking box 2 unticks boxes 0, 1,
                    // 3 and 4. Unticking fires the other boxes' listeners with false, which do
                    // nothing, so the change does not cascade.
                    if(checked){
                        switch(index){
                            case 0:
                                cbList.get(1).setChecked(false);
                                cbList.get(2).setChecked(false);
                                cbList.get(3).setChecked(false);
                                cbList.get(4).setChecked(false);
                                break;
                            case 1:
                                cbList.get(0).setChecked(false);
                                cbList.get(2).setChecked(false);
                                cbList.get(3).setChecked(false);
                                cbList.get(4).setChecked(false);
                                break;
                            case 2:
                                cbList.get(0).setChecked(false);
                                cbList.get(1).setChecked(false);
                                cbList.get(3).setChecked(false);
                                cbList.get(4).setChecked(false);
                                break;
                            case 3:
                                cbList.get(0).setChecked(false);
                                cbList.get(2).setChecked(false);
                                cbList.get(1).setChecked(false);
                                cbList.get(4).setChecked(false);
                                break;
                            case 4:
                                cbList.get(0).setChecked(false);
                                cbList.get(2).setChecked(false);
                                cbList.get(3).setChecked(false);
                                cbList.get(1).setChecked(false);
                                break;
                        }
                    }
                }
            });
        }
        // Hides the checkboxes beyond the list; with five engines this loop does not run.
        for(int i = engineInfoList.size(); i < 5; i++){
            cbList.get(i).setVisibility(View.GONE);
        }


        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_Action_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the multi-engine session: it logs out, drops the engine list, active
                // engine, aircraft and on-behalf emails, and goes home with the draft load extra.
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing home screen in
                // the task.
                dialog.dismiss();
                AppState.isLoggedIn = false;
                AppState.esnList = null;
                AppState.activeEngine = null;
                AppState.activeAircraft = null;
                AppState.onBehalfEmails.clear();

                Intent homeIntent = new Intent(SampleIdentifyActivity.this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("HomeActivityDraftLoad", true);
                SampleIdentifyActivity.this.startActivity(homeIntent);
            }
        });


        Button btnOK = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean checked = false;
                // Takes the first visible ticked box as the next active engine. If none is ticked
                // the dialog stays open and nothing happens.
                for(int i = 0; i < engineInfoList.size(); i++){
                    if(cbList.get(i).getVisibility() == View.VISIBLE){
                        if(cbList.get(i).isChecked()){
                            AppState.activeEngine = engineInfoList.get(i);
                            checked = true;
                            break;
                        }
                    }
                }

                if(checked){
                    dialog.dismiss();
                    // currentSample was cleared on entry, so the kit scan screen starts the next
                    // engine from a fresh sample.
                    Intent intent = new Intent(SampleIdentifyActivity.this, ScanKitActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        dialog.show();
    }

    /**
     * Shown when the server does not recognise the serial. It repeats the entered serial, type and
     * model, and the model line is left out when engineModelId is -1. The yes button, relabeled
     * EDIT, only closes the dialog so the user can correct the form; the no button, relabeled
     * CONFIRM, continues as if the serial were valid.
     */
    private void showConfirmEngineDialog(String msg) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        CustomFontTextView tv = (CustomFontTextView) dialog.findViewById(R.id.textESN);
        tv.setText("Engine S/N: " + engineSerialInput);
        dialog.findViewById(R.id.textESN).setVisibility(View.VISIBLE);

        // Resolves the name from engineTypeId set by the type spinner, so validateForm must have
        // passed the -1 check before this dialog is reached.
        EngineType selectedType = EngineTypeList.Companion.findEngineType(this, engineTypeId);
        tv = (CustomFontTextView) dialog.findViewById(R.id.textType);
        tv.setText("Engine Type: " + selectedType.getName());
        dialog.findViewById(R.id.textType).setVisibility(View.VISIBLE);

        if(engineModelId != -1){
            ModelNumber modelNumber = EngineTypeList.Companion.findModelNumber(this, selectedType, engineModelId);
            tv = (CustomFontTextView) dialog.findViewById(R.id.textModel);
            tv.setText("Engine Model: " + modelNumber.getName());
            dialog.findViewById(R.id.textModel).setVisibility(View.VISIBLE);
        }

        CustomFontTextView dialogInfo = (CustomFontTextView) dialog.findViewById(R.id.dialog_info);
        dialogInfo.setText(msg);

        Button yesB = (Button) dialog.findViewById(R.id.dialog_Action_yes);
        yesB.setText("EDIT");
        yesB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button noB = (Button) dialog.findViewById(R.id.dialog_Action_no);
        noB.setText("CONFIRM");
        noB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                proceedToDetails();
            }
        });

        dialog.show();
    }

    /**
     * Called from onResume when the intent asks for it. It needs AppState.selectedSample to be set
     * and shows that draft's serial, update time, date and sample type. Setting draftFound first
     * makes both buttons' initForm calls take the draft branches.
     */
    private void showDraftFoundDialog() {
        kitNumber = AppState.selectedSample.getSampleKitNo();
        draftFound = true;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.draft_found_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv = (TextView) dialog.findViewById(R.id.textEngineSerialNo);
        tv.setText(AppState.selectedSample.getEngineSerialNumber());
        tv = (TextView) dialog.findViewById(R.id.textUpdated);
        tv.setText(AppState.selectedSample.getUpdatedDay() + " " + AppState.selectedSample.getUpdatedTime(), TextView.BufferType.SPANNABLE);
        tv = (TextView) dialog.findViewById(R.id.textDate);

        Date date = AppState.selectedSample.getUpdateDate();

        // Formats day, abbreviated month and four-digit year with the default locale and time
        // zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy");
        String dateString = dateFormatter.format(date);

        tv.setText(dateString, TextView.BufferType.SPANNABLE);
        tv = (TextView) dialog.findViewById(R.id.textType);
        tv.setText(AppState.selectedSample.getSampleType().toString(), TextView.BufferType.SPANNABLE);

        Button btnCreateNew = (Button) dialog.findViewById(R.id.dialog_Action_create_new);
        // Create new ignores the draft: it clears selectedSample and the syncing flag, so initForm
        // builds a fresh sample that keeps only the kit number.
        btnCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                getSupportActionBar().setTitle("New: " + kitNumber);

                AppState.selectedSample = null;
                AppState.isFirstRun = true;
                AppState.isSyncing = false;

                trackAction("Sample - Identify - Ignore Draft", "Sample - Identify");
                initForm();
            }
        });

        Button btnUseDraft = (Button) dialog.findViewById(R.id.dialog_Action_use_draft);
        // Use draft makes the stored draft the current sample and marks it as syncing, so initForm
        // overlays the active engine and aircraft on it and keeps its session fields.
        btnUseDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppState.currentSample = AppState.selectedSample;
                AppState.selectedSample = null;
                AppState.isFirstRun = true;
                getSupportActionBar().setTitle("Draft: " + kitNumber);
                AppState.isSyncing = true;
                trackAction("Sample - Identify - Use Draft", "Sample - Identify");
                initForm();
            }
        });

        dialog.show();
    }

    /**
     * Prefills the form from the local engine record of the typed serial. The record uses the
     * layout persistSample writes: index 1 holds the type code, 2 the model number, 3 the aircraft
     * serial, 4 the tail number and 5 the aircraft model. It returns false in every case, so the
     * editor action is not marked as consumed.
     */
    private boolean lookupEngineSerial() {
        RecommendationText.registerDescription("IDENTIFY", "done");

        final EngineTypeList engineTypeList = EngineTypeList.Companion.loadEngineTypeList(this);

        final List<EngineType> allEngineTypes = new ArrayList<>();
        allEngineTypes.addAll(engineTypeList.getEngineTypeMap().keySet());

        // Sorted by name exactly as initForm sorts the spinner list, so a position found here is
        // the same position in the type spinner, whose placeholder, if any, sits after these
        // entries.
        Collections.sort(allEngineTypes, new Comparator<EngineType>() {
            @Override
            public int compare(EngineType engineType, EngineType other) {
                return engineType.getName().compareTo(other.getName());
            }
        });

        AutoCompleteTextView view = (AutoCompleteTextView) findEditText(R.id.editEnterEngineSN);
        final String esn = view.getText().toString();


        final MySoapDao mySoapDao = new MySoapDao(getBaseContext());
        mySoapDao.openDatabase();
        final String[] engineRecord = mySoapDao.getEngineRecord(esn);
        mySoapDao.close();

        // An unknown serial gives a null record and leaves the form untouched.
        if (engineRecord != null) {
            // An empty type code skips all type and model prefill; a non-empty one must parse as
            // an integer.
            if (!engineRecord[1].isEmpty()) {
                Spinner spinner = (Spinner) findViewById(R.id.spinnerSelectEngineType);
                // Changing the selection makes the type listener in initForm run
                // populateModelSpinner, which reads pendingModelId, so the pending model is set
                // next to steer that choice.
                int pendingTypePosition = allEngineTypes.indexOf(EngineTypeList.Companion.findEngineType(getBaseContext(), Integer.parseInt(engineRecord[1])));
                spinner.setSelection(pendingTypePosition);
                if (!engineRecord[2].isEmpty()) {
                    int modNo = Integer.parseInt(engineRecord[2]);
                    // A stored model number of -1 means no model was chosen, so no model is
                    // preselected.
                    if (modNo != -1) {
                        EngineType engineType = allEngineTypes.get(pendingTypePosition);
                        final List<ModelNumber> engineModels = engineTypeList.getEngineTypeMap().get(engineType);

                        int previousPendingModelId = pendingModelId;
                        pendingModelId = EngineTypeList.Companion.findModelNumber(getBaseContext(), engineType, modNo).getNumber();
                        modelSpinner = (Spinner) findViewById(R.id.spinnerSelectModelNo);
                        // The refill is posted only when the pending id changed, so repeating a
                        // lookup for the same serial does not reload the model spinner again.
                        if (previousPendingModelId != pendingModelId) {
                            modelSpinner.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((SpinnerAdapter) modelSpinner.getAdapter()).setItems(engineModels);
                                    ((SpinnerAdapter) modelSpinner.getAdapter()).notifyDataSetChanged();
                                    int position = engineModels.indexOf(new ModelNumber(pendingModelId, ""));
                                    modelSpinner.setSelection(position);
                                }
                            });
                        }
                    }
                }
            }
            // Each aircraft field is overwritten only when the stored value is non-empty, so blank
            // stored values keep what the user typed.
            if(!engineRecord[3].isEmpty()){
                //aircraft serial
                findEditText(R.id.editAircraftSerialNo).setText(engineRecord[3]);
            }
            if(!engineRecord[4].isEmpty()){
                //aircraft tail no
                findEditText(R.id.editAircraftTailNo).setText(engineRecord[4]);
            }
            if(!engineRecord[5].isEmpty()){
                //aircraft model.
                findEditText(R.id.editAircraftModelNo).setText(engineRecord[5]);
            }

        }
        return false;
    }


    /**
     * Builds the form and, when logged in, prepares AppState.currentSample. It runs from onCreate
     * and again after either draft dialog button. It then loads the on-behalf emails, serial
     * suggestions and engine types, wires every listener, and ends with updateSubtitle to copy the
     * sample into the fields.
     */
    private void initForm() {

        // The labeled block lets the syncing-draft branch leave early, so the draft keeps its own
        // session fields. Every other logged-in path reaches the session fields below and takes
        // the token, user, device and aircraft values from AppState on each run.
        profileSetup:
        if(AppState.isLoggedIn) {
            // A missing sample is created as an editable, valid routine sample carrying the
            // profile's company and the session's shipping details.
            if (AppState.currentSample == null) {
                AppState.currentSample = new OilSample();
                AppState.currentSample.setCompanyName("");
                AppState.currentSample.setEditable("Y");
                AppState.currentSample.setValid("Y");
                AppState.currentSample.setCompanyName(Profile.Companion.getInstance().getCompanyName());
                AppState.currentSample.setSampleType(SampleType.Routine);
                AppState.currentSample.setSessionToken(AppState.sessionToken);
                AppState.currentSample.setShippingCompany(AppState.shippingCompany);
                AppState.currentSample.setShippingAddress1(AppState.shippingAddress1);

                AppState.currentSample.setShippingAddress2(AppState.shippingAddress2);
                AppState.currentSample.setShippingCity(AppState.shippingCity);
                AppState.currentSample.setShippingPostalCode(AppState.shippingPostalCode);

                AppState.currentSample.setShippingState(AppState.shippingState);
                AppState.currentSample.setShippingCountry(AppState.shippingCountry);
            }

            // Draft path: when syncing, the chosen draft gets the kit number and the active engine
            // and aircraft. Otherwise a new sample replaces the one just prepared.
            if (draftFound) {
                if (AppState.isSyncing) {
                    AppState.currentSample.setSampleKitNo(kitNumber);
                    AppState.currentSample.setSampleType(SampleType.Routine);
                    // The syncing path needs AppState.activeEngine and AppState.activeAircraft to
                    // be set.
                    savedEsn = AppState.activeEngine.getSerialNumber();
                    AppState.currentSample.setEngineSerialNumber(AppState.activeEngine.getSerialNumber());
                    AppState.currentSample.setAircraftTailNumber(AppState.activeAircraft.getTailNumber());
                    AppState.currentSample.setAircraftType(AppState.activeAircraft.getModelNumber());
                    AppState.currentSample.setAircraftSerialNumber(AppState.activeAircraft.getSerialNumber());
                    AppState.currentSample.setEngineType(AppState.activeEngine.getEngineType());
                    AppState.currentSample.setEngineModel(AppState.activeEngine.getModelNumber());
                    AppState.currentSample.setCompanyName("");
                    AppState.currentSample.setEditable("Y");
                    AppState.currentSample.setValid("Y");
                    AppState.currentSample.setCompanyName(Profile.Companion.getInstance().getCompanyName());
                    // the session fields below are not applied in this case
                    break profileSetup;
                } else {
                    // Create new path: the replacement sample keeps only the kit number. Engine
                    // and aircraft data are not copied from the active engine here, and the
                    // session fields are applied below.
                    AppState.currentSample = new OilSample();
                    AppState.currentSample.setSampleKitNo(kitNumber);
                    AppState.currentSample.setCompanyName("");
                    AppState.currentSample.setEditable("Y");
                    AppState.currentSample.setValid("Y");
                    AppState.currentSample.setCompanyName(Profile.Companion.getInstance().getCompanyName());
                    AppState.currentSample.setSampleType(SampleType.Routine);
                }
            } else {
                // An existing kit number on the sample is kept; kitNumber fills it only when the
                // sample has none.
                if (AppState.currentSample.getSampleKitNo() == null) {
                    if (kitNumber != null) {
                        AppState.currentSample.setSampleKitNo(kitNumber);
                    }
                }
                AppState.currentSample.setSampleType(SampleType.Routine);
                // The regular logged-in path also needs an active engine and aircraft and
                // overwrites the sample's engine and aircraft data with theirs on every run.
                savedEsn = AppState.activeEngine.getSerialNumber();
                AppState.currentSample.setEngineSerialNumber(AppState.activeEngine.getSerialNumber());
                AppState.currentSample.setAircraftTailNumber(AppState.activeAircraft.getTailNumber());
                AppState.currentSample.setAircraftType(AppState.activeAircraft.getModelNumber());
                AppState.currentSample.setAircraftSerialNumber(AppState.activeAircraft.getSerialNumber());
                AppState.currentSample.setEngineType(AppState.activeEngine.getEngineType());
                AppState.currentSample.setEngineModel(AppState.activeEngine.getModelNumber());
                AppState.currentSample.setCompanyName("");
                AppState.currentSample.setEditable("Y");
                AppState.currentSample.setValid("Y");
                AppState.currentSample.setCompanyName(Profile.Companion.getInstance().getCompanyName());
            }
            AppState.currentSample.setSessionToken(AppState.sessionToken);
            AppState.currentSample.setShippingCompany(AppState.shippingCompany);
            AppState.currentSample.setShippingAddress1(AppState.shippingAddress1);
            AppState.currentSample.setShippingAddress2(AppState.shippingAddress2);
            AppState.currentSample.setShippingCity(AppState.shippingCity);
            AppState.currentSample.setShippingPostalCode(AppState.shippingPostalCode);
            AppState.currentSample.setShippingState(AppState.shippingState);
            AppState.currentSample.setShippingCountry(AppState.shippingCountry);
        }

        MySoapDao mySoapDao = new MySoapDao(getBaseContext());

        // The DAO is opened and closed around each use; loadOnbehalfEmails runs on every initForm
        // call, whether or not the user is logged in.
        mySoapDao.openDatabase();
        mySoapDao.loadOnbehalfEmails();
        mySoapDao.close();

        // AllCaps upper-cases letters in the tail number as they are typed.
        findEditText(R.id.editAircraftTailNo).setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((TextView) findViewById(R.id.textSampleKitNo)).setText(kitNumber);

        engineSerialField = (AutoCompleteTextView) findViewById(R.id.editEnterEngineSN);

        mySoapDao = new MySoapDao(getBaseContext());
        mySoapDao.openDatabase();
        // Suggestions come from the serials of locally stored engine records, which persistSample
        // adds to.
        ArrayList<String> engineSerialNumbers = mySoapDao.getEngineSerialNumbers();
        mySoapDao.close();

        SuggestionAdapter adapter =
                new SuggestionAdapter(this, R.layout.country_drop_down_cell, engineSerialNumbers);

        engineSerialField.setAdapter(adapter);
        // Picking a suggestion runs the same lookup as the keyboard's done action, so a known
        // serial prefills type, model and aircraft.
        engineSerialField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RecommendationText.registerDescription("========>>",engineSerialField.getText().toString());
                lookupEngineSerial();
            }
        });


        // A second load and sort, separate from the one in lookupEngineSerial but ordered the same
        // way so the positions line up.
        final EngineTypeList engineTypeList = EngineTypeList.Companion.loadEngineTypeList(this);

        final List<EngineType> allEngineTypes = new ArrayList<>();
        allEngineTypes.addAll(engineTypeList.getEngineTypeMap().keySet());

        Collections.sort(allEngineTypes, new Comparator<EngineType>() {
            @Override
            public int compare(EngineType engineType, EngineType other) {
                return engineType.getName().compareTo(other.getName());
            }
        });

        int engineTypePosition = 0;
        if (AppState.currentSample != null && AppState.currentSample.getEngineType() != null) {
            // indexOf relies on EngineType equality to find the sample's type among the loaded
            // ones.
            engineTypePosition = allEngineTypes.indexOf(AppState.currentSample.getEngineType());
        } else {
            // The placeholder type has type code -1 and category -1. It is added only when no type
            // is known. Selecting it hides the model row, and validateForm rejects it.
            allEngineTypes.add(new EngineType(-1, "Please Select Engine Type", -1, ""));
            engineTypePosition = allEngineTypes.size() - 1;
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinnerSelectEngineType);
        spinner.setAdapter(new SpinnerAdapter(allEngineTypes, this));
        spinner.setSelection(engineTypePosition);

        // Views are fetched after the type spinner is set. The type listener and
        // populateModelSpinner use these fields and run once the spinner reports its selection.
        modelLayout = (RelativeLayout) findViewById(R.id.modelLayout);
        modelSpinner = (Spinner) findViewById(R.id.spinnerSelectModelNo);
        engineTypeSpinner = (Spinner) findViewById(R.id.spinnerSelectEngineType);

        // The spare controls start hidden; populateModelSpinner shows them for the spare category.
        // The listener keeps spareApuChecked and the required-field hints in step with the box.
        spareApuCheckBox = findCheckBox(R.id.checkBoxSpareAPU);
        spareView = findTextView(R.id.txtSpareView);
        spareView.setVisibility(View.GONE);
        spareApuCheckBox.setVisibility(View.GONE);
        spareApuCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                spareApuChecked = isChecked;
                updateFieldHints();
            }
        });

        // The model adapter starts with no items until a type with models is selected.
        SpinnerAdapter adapterModel = new SpinnerAdapter(null, this);
        modelSpinner.setAdapter(adapterModel);

        // Type listener: records the type code and category, then fills the model spinner or hides
        // the model row. The placeholder type and types without models hide the row.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                hideKeyboard(SampleIdentifyActivity.this);

                EngineType engineType = allEngineTypes.get(position);

                engineTypeId = engineType.getTypeCode();
                engineCategory = engineType.getCategoryCode();

                if (engineCategory != -1) {
                    List<ModelNumber> engineModels = engineTypeList.getEngineTypeMap().get(engineType);

                    if (engineModels.size() > 0) {
                        // Removes a placeholder left by an earlier selection if the list has one,
                        // so re-adding it below leaves a single placeholder at the end after
                        // sorting.
                        if (engineModels.indexOf(new ModelNumber(-1, "")) != -1) {
                            engineModels.remove(new ModelNumber(-1, ""));
                        }
                        Collections.sort(engineModels, new Comparator<ModelNumber>() {
                            @Override
                            public int compare(ModelNumber model1, ModelNumber model2) {
                                return model1.getName().compareTo(model2.getName());
                            }
                        });

                        // The placeholder is always the last entry, which is why
                        // populateModelSpinner falls back to models.size() - 1. Choosing it leaves
                        // engineModelId at -1, and validateForm rejects that.
                        engineModels.add(new ModelNumber(-1, "Please Select Engine Model"));

                        // When the user picks a type other than the sample's, the stored model is
                        // dropped. For example, a sample of type code 5 with a model, switched to
                        // type code 7, loses that model, so populateModelSpinner falls back to the
                        // placeholder instead of searching for the old type's model.
                        if (AppState.currentSample != null && AppState.currentSample.getEngineType() != null
                                && AppState.currentSample.getEngineType().getTypeCode() != engineTypeId) {
                            AppState.currentSample.setEngineModel((ModelNumber) null);
                        }
                        populateModelSpinner(engineModels);
                    } else {
                        // With no models the row is hidden but engineModelId keeps its earlier
                        // value.
                        modelLayout.setVisibility(View.GONE);
                    }
                } else {
                    modelLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                hideKeyboard(SampleIdentifyActivity.this);
            }
        });

        // Copies currentSample into the fields and sets the title.
        updateSubtitle();

        trackScreen("Sample - Identify");


        // Only the done action runs the lookup and returns its false result; every other editor
        // action is reported as handled.
        engineSerialField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    RecommendationText.registerDescription("IDENTIFY", "done");
                    return lookupEngineSerial();
                }
                return true;
            }
        });

        final CustomEditText model = (CustomEditText) findViewById(R.id.editAircraftModelNo);

        // Flags the aircraft model field while it contains a double quote, backtick or single
        // quote, for example "A320'", but only if the field has an error message configured; any
        // other text clears the error.
        model.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (model.getErrorMessage() != null && (editable.toString().contains("\"")
                        || editable.toString().contains("`") || editable.toString().contains("'"))) {
                    model.setError(model.getErrorMessage());
                } else {
                    model.setError(null);
                }

            }
        });
    }

    /**
     * Marks the aircraft model, serial and tail hints with an asterisk when those fields are
     * required. It runs on model list loads, spare box changes and subtitle updates.
     */
    private void updateFieldHints() {


        TextInputLayout serialLayout = (TextInputLayout) findViewById(R.id.layout_aircraftSN);
        TextInputLayout tailLayout = (TextInputLayout) findViewById(R.id.layout_aircraftTN);
        TextInputLayout model = (TextInputLayout) findViewById(R.id.layout_aircraftMN);

        // An asterisk marks a required field. These fields are required only for the spare
        // category with the spare APU box unchecked, which matches the check in validateForm.
        if (engineCategory == spareCategoryCode && spareApuChecked==false){
            model.setHint("*Aircraft Model");
            serialLayout.setHint("*Aircraft Serial No.");
            tailLayout.setHint("*Aircraft Tail No.");
        }else{
            model.setHint("Aircraft Model");
            serialLayout.setHint("Aircraft Serial No.");
            tailLayout.setHint("Aircraft Tail No.");
        }
    }


    /**
     * Copies currentSample into the kit label and the serial and aircraft fields, and takes its
     * kit number. The spare flag is applied only while the spare box is visible. The title prefix
     * is "Draft:" when syncing and "New:" otherwise; without a sample the title uses kitNumber.
     */
    private void updateSubtitle() {
        sample = AppState.currentSample;

        if (sample != null) {

            sample.getSampleType();
            findTextView(R.id.textSampleKitNo).setText(sample.getSampleKitNo());
            findEditText(R.id.editEnterEngineSN).setText(sample.getEngineSerialNumber());
            findEditText(R.id.editAircraftModelNo).setText(sample.getAircraftType());
            findEditText(R.id.editAircraftSerialNo).setText(sample.getAircraftSerialNumber());
            findEditText(R.id.editAircraftTailNo).setText(sample.getAircraftTailNumber());
            kitNumber = sample.getSampleKitNo();

            if (spareApuCheckBox.getVisibility() == View.VISIBLE) {

                applySpareApuFlag(sample.getSpareEquipment());
                updateFieldHints();
            }
            if (AppState.isSyncing) {
                getSupportActionBar().setTitle("Draft: " + sample.getSampleKitNo());
            } else {
                getSupportActionBar().setTitle("New: " + sample.getSampleKitNo());
            }
        } else {
            getSupportActionBar().setTitle("New: " + kitNumber);
        }
    }

    /**
     * Copies the form into AppState.currentSample, creating a routine sample if none exists. Type
     * and model are resolved from the ids the spinners set, and the update date is stamped with
     * the current time.
     */
    private void fillSampleFromForm() {
        if (AppState.currentSample == null) {
            AppState.currentSample = new OilSample();
            AppState.currentSample.setTailNumberValue("");
            AppState.currentSample.setCompanyName("");
            AppState.currentSample.setEditable("Y");
            AppState.currentSample.setCompanyName(Profile.Companion.getInstance().getCompanyName());
            AppState.currentSample.setSampleType(SampleType.Routine);
        }
        sample = AppState.currentSample;

        EngineType engineType = EngineTypeList.Companion.findEngineType(this, engineTypeId);
        // Uses engineModelId as last set; for a type with no models that is whatever an earlier
        // type left there.
        ModelNumber modelNumber = EngineTypeList.Companion.findModelNumber(this, engineType, engineModelId);

        sample.setEngineType(engineType);
        sample.setEngineModel(modelNumber);
        sample.setAircraftType(findEditText(R.id.editAircraftModelNo).getText().toString());
        sample.setAircraftSerialNumber(findEditText(R.id.editAircraftSerialNo).getText().toString());
        sample.setAircraftTailNumber(findEditText(R.id.editAircraftTailNo).getText().toString());
        sample.setSampleKitNo(findTextView(R.id.textSampleKitNo).getText().toString());
        sample.setEngineSerialNumber(findEditText(R.id.editEnterEngineSN).getText().toString());
        sample.setUpdateDate(new Date());

        // Spare equipment is "Y" or "N" only for the spare category and "" for every other
        // category, which applySpareApuFlag later reads back as unticked.
        if (engineCategory == spareCategoryCode) {
            if (spareApuChecked) {
                sample.setSpareEquipment("Y");
            } else {
                sample.setSpareEquipment("N");
            }

        } else {
            sample.setSpareEquipment("");
        }
    }

    /**
     * This needs currentSample with an engine type set. The engine's row is inserted if no record
     * exists for the serial and updated otherwise.
     */
    private void persistSample() {
        // Checks first whether a record exists for the serial, closes the database, then reopens
        // it for the insert or update.
        MySoapDao mySoapDao = new MySoapDao(getBaseContext());
        mySoapDao.openDatabase();

        String engineSerial = AppState.currentSample.getEngineSerialNumber();
        String[] engineInfo = mySoapDao.getEngineRecord(engineSerial);
        mySoapDao.close();

        // Slot order matches what lookupEngineSerial reads: serial, type code, model number,
        // aircraft serial, tail, aircraft model, then an update timestamp in slot 6.
        String[] values = new String[7];
        values[0] = AppState.currentSample.getEngineSerialNumber();
        // The sample's engine type must be set, or this line fails.
        values[1] = AppState.currentSample.getEngineType().getTypeCode().toString();
        if(AppState.currentSample.getEngineModel() != null) {
            values[2] = "" + AppState.currentSample.getEngineModel().getNumber();
        }else{
            values[2] = null;
        }
        if(AppState.currentSample.getAircraftSerialNumber() !=null){
            values[3] = AppState.currentSample.getAircraftSerialNumber();
        }else{values[3] = null;}
        if(AppState.currentSample.getAircraftTailNumber() !=null){
                values[4] = AppState.currentSample.getAircraftTailNumber();
        }else{values[4] = null;}
        if(AppState.currentSample.getAircraftType() !=null){
            values[5] = AppState.currentSample.getAircraftType();
        }else{values[5] = null;}

        // Formats in GMT so the literal Z suffix matches the zone of the written time.
        SimpleDateFormat dateFormatterIN = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormatterIN.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentDate = dateFormatterIN.format(new Date());

        // Writes the timestamp to standard output.
        System.out.println("Current Date Time : " + currentDate);
        values[6] = currentDate;

        if(engineInfo == null) {
            mySoapDao.openDatabase();
            mySoapDao.insertEngineData(values);
        }else {
            mySoapDao.openDatabase();
            mySoapDao.updateEngineData(values);
        }

        mySoapDao.close();
    }

    /**
     * Checks the serial, type and model, then the aircraft fields, in that order. The first
     * failure shows a toast, moves focus or opens the relevant spinner, and returns false. When
     * every check passes, validateInputs gives the final answer.
     */
    private boolean validateForm(){

        boolean status = false;

        CustomEditText model = (CustomEditText) findViewById(R.id.editAircraftModelNo);
        CustomEditText tailNo = (CustomEditText) findViewById(R.id.editAircraftTailNo);
        CustomEditText aircraftSerialno = (CustomEditText)findViewById(R.id.editAircraftSerialNo);

        String editAircraftModelNo = model.getText().toString();
        String tailNumber = tailNo.getText().toString();
        String aircraftSerialNumber = aircraftSerialno.getText().toString();


        engineSerialInput =((EditText)findViewById(R.id.editEnterEngineSN)).getText().toString();
        // Only an exactly empty serial is rejected here; a serial made of spaces passes.
        if(engineSerialInput.equals("")){
            Toast.makeText(this, "Please  enter the engine number.", Toast.LENGTH_SHORT).show();
            findViewById(R.id.editEnterEngineSN).requestFocus();
            return  status;
        }

        // -1 comes from the placeholder type and, below, the placeholder model.
        if (engineTypeId == -1) {
            Toast.makeText(this, "Please select engine type.", Toast.LENGTH_SHORT).show();
            engineTypeSpinner.performClick();
            return status;
        }

        if (engineModelId == -1) {
            Toast.makeText(this, "Please select engine model.", Toast.LENGTH_SHORT).show();
            modelSpinner.performClick();
            return status;
        }

        // For the spare category with the box unticked, the aircraft serial, tail and model are
        // each required and checked in that order; text such as "  " trims to length 0 and counts
        // as empty.
        if(engineCategory ==spareCategoryCode && spareApuChecked ==false){

            if((aircraftSerialNumber.isEmpty() || aircraftSerialNumber.trim().length()<=0)){
                Toast.makeText(this, "Please  enter the aircraft serial no.", Toast.LENGTH_SHORT).show();
                aircraftSerialno.requestFocus();
                return   status;
            }else if((tailNumber.isEmpty()|| tailNumber.trim().length()<=0)){
                Toast.makeText(this, "Please  enter the aircraft tail no.", Toast.LENGTH_SHORT).show();
                tailNo.requestFocus();
                return   status;
            }else if ((editAircraftModelNo.isEmpty() || editAircraftModelNo.trim().length()<=0)){
                Toast.makeText(this, "Please  enter the aircraft model.", Toast.LENGTH_SHORT).show();
                model.requestFocus();
                return   status;
            }

        }else{
            // In every other case the aircraft model is optional but is refused when it holds a
            // quote or backtick and the field has an error message configured.
            if (model.getErrorMessage() != null && !TextUtils.isEmpty(editAircraftModelNo)
                    && (editAircraftModelNo.contains("\"") || editAircraftModelNo.contains("`") ||
                        editAircraftModelNo.contains("'"))) {
                model.setError(model.getErrorMessage());
                model.requestFocus();
                return   status;
            }
            model.setError(null);

        }

        status=validateInputs();

        return status;
    }

    /**
     * Asks the server about the entered serial with the selected category, type, model and kit.
     * The reply is handled on the UI thread: a recognised serial proceeds, an unrecognised one
     * opens the confirm dialog, and a failure shows the server message. Other statuses only hide
     * the loading indicator.
     */
    private void submitEngineDetails(){

        showLoading();

        EngineSampleRequest request =
                new EngineSampleRequest("basicEngineDetails",Request.Method.POST, ApiVersion.V1, engineCategory,engineTypeId, engineSerialInput, engineModelId, kitNumber);

        NetworkService.getInstance().request(request, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {

                SampleIdentifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideLoading();

                        if(response.getStatus() == ResponseCode.SUCCEED) {
                            // The reply data for this request is cast to BasicEngineDetails and
                            // kept in AppState for later screens.
                            AppState.engineDetails = (BasicEngineDetails) response.getData();
                            if(AppState.engineDetails.getValidSerialNumber()){
                                trackAction("Sample - Identify add New Engine Serial Number", "Sample - Identify");
                                proceedToDetails();
                            }else{
                                showConfirmEngineDialog("Engine Serial Number is not recognized. Please confirm the engine serial number, type and model are correct.");
                            }
                        } else if(response.getStatus() == ResponseCode.FAILURE){
                            Toast.makeText(SampleIdentifyActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The form must be copied into currentSample before persistSample reads it.
     */
    private void proceedToDetails(){
        fillSampleFromForm();
        persistSample();

        Intent intent = new Intent(this, SampleDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the current sample as a draft in SAVE mode with the stored device key. On success it
     * stores the returned device key and clears the sample. A logged-in user then moves on to the
     * next engine or, once the list is empty, is logged out with the session fields reset. In all
     * other success cases the draft saved dialog follows.
     */
    private void saveDraftToServer(){

        showLoading();

        SampleSubmitRequest request =
                new SampleSubmitRequest(SubmitMode.SAVE, PreferenceStore.getInstance().getDeviceKey(getBaseContext()), ApiVersion.V1);

        NetworkService.getInstance().request(request, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {

                SampleIdentifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hideLoading();

                        if(response.getStatus() == ResponseCode.SUCCEED) {
                            // The success response is cast to SaveAndSubmitResponse to read the
                            // device key for the next request.
                            PreferenceStore.getInstance().setDeviceKey(getBaseContext(), ((SaveAndSubmitResponse) response).getDeviceKey());

                            AppState.currentSample = null;
                            if(AppState.isLoggedIn){
                                // Removal relies on FleetEngineInfo equality to find the active
                                // engine in the list.
                                AppState.esnList.remove(AppState.activeEngine);
                                AppState.activeEngine = null;
                                if(AppState.esnList.size() > 0){
                                    // Returning here skips the draft saved dialog; the engine
                                    // picker dialog takes over.
                                    showSavedOrDiscardedDialog(false);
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
                        }else if(response.getStatus() == ResponseCode.PERMISSION_DENIED || response.getStatus() == ResponseCode.FAILURE){
                            Toast.makeText(SampleIdentifyActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reuses the success layout with its title hidden, a warning icon and grey text. OK goes home
     * with the draft load extra.
     */
    private void showDraftSavedDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_message_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv = (TextView) dialog.findViewById(R.id.dialog_title);
        tv.setVisibility(View.GONE);
        tv = (TextView) dialog.findViewById(R.id.dialog_info);
        tv.setText("Your draft has been saved. Please note that your sample has not been submitted. Complete the draft to submit the form.");
        ((ImageView) dialog.findViewById(R.id.imgSuccess)).setImageResource(R.mipmap.warning);
        ((TextView) dialog.findViewById(R.id.dialog_info)).setTextColor(Color.parseColor("#545454"));

        Button btnOk = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent homeIntent = new Intent(SampleIdentifyActivity.this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("HomeActivityDraftLoad", true);
                SampleIdentifyActivity.this.startActivity(homeIntent);
            }
        });

        dialog.show();
    }

    /**
     * Yes discards the current sample and returns home; no only closes the dialog.
     */
    private void showCancelDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);
        dialog.setCanceledOnTouchOutside(false);

        Button yesB = (Button) dialog.findViewById(R.id.dialog_Action_yes);
        yesB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("Sample - Identify - Cancel", "Sample - Identify");
                dialog.dismiss();
                AppState.currentSample = null;
                Intent intent = new Intent(SampleIdentifyActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        Button noB = (Button) dialog.findViewById(R.id.dialog_Action_no);
        noB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }



    /**
     * Back opens the cancel dialog instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated; it starts home with clear top
        // and calls finish.
        if (savedInstanceState != null) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        Intent intent = getIntent();
        // The "barcode" extra holds the kit number and may be absent, leaving kitNumber null.
        kitNumber = intent.getStringExtra("barcode");
        setContentView(R.layout.activity_sample_identify);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's save button is hidden on this screen.
        toolbar.findViewById(R.id.btnSave).setVisibility(View.GONE);

        initForm();
    }

    /**
     * Next runs the server check only when validateForm passes.
     */
    public void onNextBtnClick(View view) {
        hideKeyboard(this);
        if(validateForm()){
            submitEngineDetails();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow, shown as a close icon, opens the cancel dialog; the item is still passed
        // to the base class.
        if (item.getItemId() == android.R.id.home) {
            showCancelDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // The flag is reset on the intent after reading, so the draft dialog appears once and not
        // on every later resume.
        if (Boolean.valueOf(intent.getBooleanExtra("showDraft", false))) {
            intent.putExtra("showDraft", false);
            getSupportActionBar().setTitle("New: ");
            showDraftFoundDialog();
        }
    }

    /**
     * Save stores the engine row locally before the server call, so the local record is updated
     * even when the draft upload then fails.
     */
    public void onSaveBtnClick(View view) {

        if(validateForm()) {
            trackAction("Sample - Identify - save", "Sample - Identify");

            fillSampleFromForm();
            persistSample();
            saveDraftToServer();
        }
    }
}
