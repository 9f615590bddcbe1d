/*
 * Collects and edits the user's contact profile on one form screen and, during first-time setup,
 * goes on to download reference data before opening the fleet configuration screen. onCreate reads
 * the profile_setup preference (default true), builds the country list from the available locales
 * and fills the form from the shared Profile instance, while onResume sends the user to the EULA
 * screen whenever the "Eula Accepted" preference is false. Saving reads all thirteen fields into
 * formValues, validates them, writes them through MySoapDao (insert in first-time mode, update
 * otherwise) and copies them into Profile when the write reports a positive result. In first-time
 * mode the save then chains an equipment-hierarchy fetch and an oil-code fetch, each skipped when
 * the stored list's version matches AppState, and ends at FleetConfigActivity. A text watcher
 * flags disallowed characters in the address, country and mobile fields as the user types.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.EquipmentHierarchyRequest;
import com.honeywell.aero.mysoap.api.OilCodesRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.model.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

public class ProfileActivity extends BaseActivity {


    /**
     * Banner shown only in first-time mode; onCreate sets its visibility from profileSetup.
     */
    private RelativeLayout firstTimeLayout;
    /**
     * Sorted, de-duplicated country display names with the select prompt appended last; the
     * adapter and the country check in validateForm both read this same list.
     */
    private ArrayList<String> countries = new ArrayList<String>();
    /**
     * Slot order, as used by readFormFields and saveProfileToSession: 0 company, 1 first name, 2
     * middle name, 3 last name, 4 email, 5 address 1, 6 address 2, 7 city, 8 postal code, 9 state,
     * 10 country, 11 mobile, 12 fax. Slots stay null until readFormFields runs, except slot 10,
     * which populateForm sets first.
     */
    private String[] formValues = new String[13];
    /**
     * True means the profile has not been saved yet (first-time mode); it is read once in onCreate
     * and picks insert or update in onSaveBtnClick.
     */
    private Boolean profileSetup;
    private Boolean eulaAccepted;
    private ScrollView scrollView;
    /**
     * No shown code reads or writes this field.
     */
    private int selectedIndex = 0;
    /**
     * Kept as a list entry so it appears in the country drop-down; loadCountryList always places
     * it at the end.
     */
    private final String selectCountryPrompt = "Please Select Country";

    /**
     * Fills every form field from the shared Profile and wires the country picker. With true
     * (first-time mode) both Cancel and Save are shown; with false only Save is shown, styled
     * white on blue.
     */
    private void populateForm(Boolean isProfileSetup) {
        setProfileSectionDescription();
        // Starts the country slot as empty so it holds a string even before the user picks a
        // country.
        formValues[10] = "";
        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setContentDescription("btnCancel");

        Button saveButton = (Button) findViewById(R.id.btnSave);
        if (!isProfileSetup) {
            saveButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            saveButton.setTextColor(Color.WHITE);
            saveButton.setBackgroundColor(Color.parseColor("#1792e7"));
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
        Profile profile = Profile.Companion.getInstance();
        TextView tvProfilePersonalDetails = (TextView) findViewById(R.id.profiledetailslabel).findViewById(R.id.textLine);
        tvProfilePersonalDetails.setText("CONTACT FOR ANALYSIS RESULTS");

        TextInputLayout layoutCountry = (TextInputLayout) (findViewById(R.id.layout_country));

        final AutoCompleteTextView countryView = (AutoCompleteTextView) layoutCountry.findViewById(R.id.autoCompleteCountryTextView);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.country_drop_down_cell, countries);
        countryView.setAdapter(adapter);
        // Picking a suggestion copies the chosen text straight into formValues[10], before any
        // save reads the form.
        countryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                RecommendationText.registerDescription("========>>", countryView.getText().toString());
                formValues[10] = countryView.getText().toString();
            }
        });
        // Opening the suggestion list on focus lets the user browse countries without typing
        // first.
        countryView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) countryView.showDropDown();
            }
        });

        ((EditText) (findViewById(R.id.profiledatalayout).findViewById(R.id.editCompanyName))).setText(profile.getCompanyName());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editFirstName)).setText(profile.getFirstName());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editMiddleName)).setText(profile.getMiddleName());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editLastName)).setText(profile.getLastName());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editEmailId)).setText(profile.getEmailId());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editAddressLine1)).setText(profile.getAddress1());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editAddressLine2)).setText(profile.getAddress2());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editCity)).setText(profile.getCity());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editPostalCode)).setText(profile.getPostalCode());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editState)).setText(profile.getState());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editMobileNo)).setText(profile.getMobileNo());
        ((EditText) findViewById(R.id.profiledatalayout).findViewById(R.id.editFaxNo)).setText(profile.getFaxNo());
        ((AutoCompleteTextView) findViewById(R.id.profiledatalayout).findViewById(R.id.autoCompleteCountryTextView)).setText(profile.getCountry());

        // Sets the text again through the listener-wired view, after the other fields are filled.
        countryView.setText(profile.getCountry());
    }


    /**
     * Launched from onResume while the EULA preference is false; when that screen returns,
     * onResume runs again and repeats the check.
     */
    private void openEulaScreen() {
        startActivity(new Intent(this, EULAActivity.class));
    }

    /**
     * Reads only formValues, so readFormFields must run first. Checks run in a fixed order and the
     * first failure scrolls to its field, focuses it and shows one message: first whitespace-only
     * values, then required fields, then mobile length and email format, and last validateInputs.
     * Middle name (slot 2) and fax (slot 12) are never checked.
     */
    private Boolean validateForm() {

        // Catches a value made only of blanks: "   " is not empty but trims to length 0. An empty
        // value passes here and is caught by the required-field checks further down.
        if (!formValues[0].isEmpty() && formValues[0].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_CompanyName).getTop());
            findEditText(R.id.editCompanyName).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid Company Name.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!formValues[1].isEmpty() && formValues[1].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_FirstName).getTop());
            findEditText(R.id.editFirstName).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid First Name.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!formValues[3].isEmpty() && formValues[3].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_LastName).getTop());
            findEditText(R.id.editLastName).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid Last Name.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!formValues[4].isEmpty() && formValues[4].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_EmailId).getTop());
            findEditText(R.id.editEmailId).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid Email Id.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!formValues[5].isEmpty() && formValues[5].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_AddressLine1).getTop());
            findEditText(R.id.editAddressLine1).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid Address1.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!formValues[6].isEmpty() && formValues[6].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_AddressLine2).getTop());
            findEditText(R.id.editAddressLine2).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid Address2.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!formValues[7].isEmpty() && formValues[7].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_city).getTop());
            findEditText(R.id.editCity).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid City", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!formValues[8].isEmpty() && formValues[8].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_postalCode).getTop());
            findEditText(R.id.editPostalCode).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid Postal Code.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!formValues[9].isEmpty() && formValues[9].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_state).getTop());
            findEditText(R.id.editState).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid State.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Country may be empty, but a non-empty value must, after trimming, equal an entry in
        // countries. For example " France " passes if "France" is listed, while "Franc" fails.
        if (!formValues[10].isEmpty() && (formValues[10].trim().length() == 0 || !countries.contains(formValues[10].trim()))) {
            AutoCompleteTextView countryView = (AutoCompleteTextView) ((TextInputLayout) findViewById(R.id.layout_country)).findViewById(R.id.autoCompleteCountryTextView);
            scrollView.smoothScrollTo(0, ((TextInputLayout) (findViewById(R.id.layout_country))).getTop());
            countryView.requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid Country.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!formValues[11].isEmpty() && formValues[11].trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_mobileno).getTop());
            findEditText(R.id.editMobileNo).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Required-field checks start here for company, first name, last name, email and mobile;
        // every other slot may stay empty.
        if (formValues[0].isEmpty()) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_CompanyName).getTop());
            findEditText(R.id.editCompanyName).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Company Name.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (formValues[1].isEmpty()) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_FirstName).getTop());
            findEditText(R.id.editFirstName).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter First Name.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (formValues[3].isEmpty()) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_LastName).getTop());
            findEditText(R.id.editLastName).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Last Name.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Unlike the other required fields, this branch only shows the toast and does not scroll
        // or move focus.
        if (formValues[4].isEmpty()) {
            Toast.makeText(getBaseContext(), "Please enter Email ID.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (formValues[11].isEmpty()) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_mobileno).getTop());
            findEditText(R.id.editMobileNo).requestFocus();
            Toast.makeText(getBaseContext(), "Please enter Mobile No.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Counts raw characters, spaces included: "1234" (length 4) fails, "12345" passes. The
        // error is shown on the field itself instead of a toast.
        if (!TextUtils.isEmpty(findEditText(R.id.editMobileNo).getText().toString()) && findEditText(R.id.editMobileNo).getText().toString().length() < 5) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_mobileno).getTop());
            findEditText(R.id.editMobileNo).requestFocus();
            findEditText(R.id.editMobileNo).setError("Invalid Mobile Number");
            return false;

        }

        // Patterns.EMAIL_ADDRESS must match the whole text, so a trailing space or missing domain
        // fails.
        if (!TextUtils.isEmpty(findEditText(R.id.editEmailId).getText().toString()) && !Patterns.EMAIL_ADDRESS.matcher(findEditText(R.id.editEmailId).getText().toString()).matches()) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_EmailId).getTop());
            findEditText(R.id.editEmailId).requestFocus();
            findEditText(R.id.editEmailId).setError("Invalid Email Id");
            return false;
        }


        // Passing every field check still leaves the final answer to validateInputs.
        return validateInputs();

    }

    /**
     * Copies the validated formValues into the shared Profile singleton; onSaveBtnClick calls it
     * only after the database write returned a positive result.
     */
    private void saveProfileToSession() {
        Profile profile = Profile.Companion.getInstance();
        profile.setCompanyName(formValues[0]);
        profile.setFirstName(formValues[1]);
        profile.setMiddleName(formValues[2]);
        profile.setLastName(formValues[3]);
        profile.setEmailId(formValues[4]);
        profile.setAddress1(formValues[5]);
        profile.setAddress2(formValues[6]);
        profile.setCity(formValues[7]);
        profile.setPostalCode(formValues[8]);
        profile.setState(formValues[9]);
        profile.setCountry(formValues[10]);
        profile.setMobileNo(formValues[11]);
        profile.setFaxNo(formValues[12]);
    }

    /**
     * Refreshes all thirteen formValues slots from the views; the isEmpty ternaries store the same
     * text either way, so every slot holds the raw field text.
     */
    private void readFormFields() {
        TextInputLayout layoutCountry = (TextInputLayout) (findViewById(R.id.layout_country));
        AutoCompleteTextView countryView = (AutoCompleteTextView) layoutCountry.findViewById(R.id.autoCompleteCountryTextView);

        formValues[0] = findEditText(R.id.editCompanyName).getText().toString().isEmpty() ? "" : findEditText(R.id.editCompanyName).getText().toString();
        formValues[1] = findEditText(R.id.editFirstName).getText().toString().isEmpty() ? "" : findEditText(R.id.editFirstName).getText().toString();
        formValues[2] = findEditText(R.id.editMiddleName).getText().toString().isEmpty() ? "" : findEditText(R.id.editMiddleName).getText().toString();
        formValues[3] = findEditText(R.id.editLastName).getText().toString().isEmpty() ? "" : findEditText(R.id.editLastName).getText().toString();
        formValues[4] = findEditText(R.id.editEmailId).getText().toString().isEmpty() ? "" : findEditText(R.id.editEmailId).getText().toString();
        formValues[5] = findEditText(R.id.editAddressLine1).getText().toString().isEmpty() ? "" : findEditText(R.id.editAddressLine1).getText().toString();
        formValues[6] = findEditText(R.id.editAddressLine2).getText().toString().isEmpty() ? "" : findEditText(R.id.editAddressLine2).getText().toString();
        formValues[7] = findEditText(R.id.editCity).getText().toString().isEmpty() ? "" : findEditText(R.id.editCity).getText().toString();
        formValues[8] = findEditText(R.id.editPostalCode).getText().toString().isEmpty() ? "" : findEditText(R.id.editPostalCode).getText().toString();
        formValues[9] = findEditText(R.id.editState).getText().toString().isEmpty() ? "" : findEditText(R.id.editState).getText().toString();
        // The country slot is read from the view as well, replacing any value the item-click
        // listener stored earlier.
        formValues[10] = countryView.getText().toString();
        formValues[11] = findEditText(R.id.editMobileNo).getText().toString().isEmpty() ? "" : findEditText(R.id.editMobileNo).getText().toString();
        formValues[12] = findEditText(R.id.editFaxNo).getText().toString().isEmpty() ? "" : findEditText(R.id.editFaxNo).getText().toString();
    }

    /**
     * Builds the country list from the display names of all available locales, in the default
     * locale's language. Locales without a country give an empty name and are skipped, and names
     * shared by several locales (for example "en_US" and "es_US") are added once. After sorting,
     * the prompt is removed if present and re-appended, so it is always the last entry.
     */
    private void loadCountryList() {
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale loc : locales) {
            String countryName = loc.getDisplayCountry();
            if (countryName.trim().length() > 0 && !countries.contains(countryName)) {
                countries.add(countryName);
            }
        }
        Collections.sort(countries);
        for (String country : countries) {
            // Prints each country to standard output after sorting.
            System.out.println(country);
        }
        if (countries.contains(selectCountryPrompt))
            countries.remove(selectCountryPrompt);
        countries.add(selectCountryPrompt);
        System.out.println("# countries found: " + countries.size());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentDescription("HeadingProfile");
        // A missing preference counts as true, so a fresh install opens in first-time mode until a
        // successful insert stores false.
        profileSetup = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(getString(R.string.profile_setup), true);
        firstTimeLayout = (RelativeLayout) findViewById(R.id.firsttimelayout);
        scrollView = (ScrollView) findViewById(R.id.profile_scroll_view);
        // First-time mode shows the banner and no up arrow; edit mode shows the back arrow that
        // onOptionsItemSelected handles.
        if (profileSetup) {
            setupToolbar(toolbar, false);
            firstTimeLayout.setVisibility(View.VISIBLE);
        } else {
            setupToolbar(toolbar, true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
            firstTimeLayout.setVisibility(View.GONE);
        }
        // Hides the toolbar's own save button; the form's save button is used instead. onResume
        // hides it again.
        Button saveBtn = (Button) toolbar.findViewById(R.id.btnSave);
        saveBtn.setVisibility(View.GONE);

        // Must run before populateForm, because the country adapter is built over this list.
        loadCountryList();
        populateForm(profileSetup);
        // Each watched field gets its own watcher holding that field, so afterTextChanged can
        // switch on the field's id.
        findEditText(R.id.editMobileNo).addTextChangedListener(new FieldValidationWatcher(findEditText(R.id.editMobileNo)));
        findEditText(R.id.editFaxNo).addTextChangedListener(new FieldValidationWatcher(findEditText(R.id.editFaxNo)));
        findEditText(R.id.editAddressLine1).addTextChangedListener(new FieldValidationWatcher(findEditText(R.id.editAddressLine1)));
        findEditText(R.id.editAddressLine2).addTextChangedListener(new FieldValidationWatcher(findEditText(R.id.editAddressLine2)));
        findEditText(R.id.autoCompleteCountryTextView).addTextChangedListener(new FieldValidationWatcher(findEditText(R.id.autoCompleteCountryTextView)));
        trackScreen("Profile");
    }


    @Override
    public void onBackPressed() {
        trackAction("Profile - back", "Profile");
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow finishes the activity, and the item is still passed to the superclass
        // afterward.
        if (id == android.R.id.home) {
            trackAction("Profile - back", "Profile");
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Button saveBtn = (Button) toolbar.findViewById(R.id.btnSave);
        saveBtn.setVisibility(View.GONE);

        // Read on every resume so the EULA screen keeps coming back until that preference is true.
        eulaAccepted = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("Eula Accepted", false);

        if (!eulaAccepted) {

            openEulaScreen();

        }
    }

    /**
     * Wired from the layout; it asks for confirmation before finishing.
     */
    public void onCancelBtnClick(View v) {
        showExitDialog();
    }

    /**
     * Wired from the layout. Both branches read the form before validating, because validateForm
     * checks only formValues.
     */
    public void onSaveBtnClick(View v) {
        if (profileSetup) {
            readFormFields();
            if (validateForm()) {
                MySoapDao dao = new MySoapDao(getBaseContext());
                dao.openDatabase();
                // A result above zero counts as success; only then is profile_setup set to false
                // and the Profile singleton updated.
                Long result = dao.insertProfile(formValues, 1);
                dao.close();
                trackAction("Profile - Profile Setup", "Profile");
                if (result > 0) {
                    SharedPreferences.Editor peditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    peditor.putBoolean(getString(R.string.profile_setup), false);
                    // commit writes the preference at once, so a later onCreate opens in edit
                    // mode.
                    peditor.commit();
                    saveProfileToSession();
                } else {
                    Toast.makeText(getBaseContext(), "Profile setup failed.", Toast.LENGTH_SHORT).show();
                }
                // Runs after a valid form whether or not the insert succeeded, so the
                // reference-data download and the move to fleet configuration still go ahead.
                fetchEngineTypesThenContinue();
            }
        } else {
            readFormFields();
            if (validateForm()) {
                MySoapDao dao = new MySoapDao(getBaseContext());
                dao.openDatabase();
                // Same positive-result rule as the insert; the activity finishes either way, after
                // the toast.
                long result = dao.updateProfile(formValues, 1, 1);
                trackAction("Profile - Update Profile", "Profile");


                dao.close();

                if (result > 0) {
                    saveProfileToSession();
                    Toast.makeText(getBaseContext(), "Profile has been updated successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), "Profile update failed", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        }
    }

    /**
     * Gives the section label an accessibility content description.
     */
    private void setProfileSectionDescription() {
        TextView tvProfilePersonalDetails = (TextView) findViewById(R.id.profiledetailslabel).findViewById(R.id.textLine);
        tvProfilePersonalDetails.setContentDescription("ProfileSection1");
    }

    // Downloads the equipment hierarchy unless the stored copy is already current.
    private void fetchEngineTypesThenContinue() {

        // Reads the stored hierarchy; null means none is stored yet, which forces a download.
        EngineTypeList engineTypeList = EngineTypeList.Companion.loadEngineTypeList(this);
        // When the stored version already matches, no request is made and setup goes on to the oil
        // codes.
        if (engineTypeList != null && engineTypeList.getVersion() == AppState.equipmentHierarchyVersion) {

            hideLoading();
            fetchOilCodesThenOpenFleetConfig();
        } else {
            showLoading();
            EquipmentHierarchyRequest request = new EquipmentHierarchyRequest(ApiVersion.V1);
            NetworkService.getInstance().request(request, new ResponseListener() {
                @Override
                public void onResponse(final ResponseModel response) {
                    // Response handling is posted to the UI thread, so the loading indicator,
                    // toasts and navigation are touched there whichever thread delivers the
                    // response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // A successful response is stored before the oil-code step, so a later
                            // run with the same version skips the request. On FAILURE a toast
                            // shows the server message and the flow stops on this screen; any
                            // other status only hides the indicator.
                            if (response.getStatus() == ResponseCode.SUCCEED) {

                                EngineTypeList engineTypeList = (EngineTypeList) response.getData();
                                engineTypeList.save(ProfileActivity.this);
                                fetchOilCodesThenOpenFleetConfig();
                            } else if (response.getStatus() == ResponseCode.FAILURE) {
                                Toast.makeText(ProfileActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    // Requests the oil codes when the stored list is missing or outdated, then opens the fleet configuration.
    private void fetchOilCodesThenOpenFleetConfig() {
        // Same version check as the hierarchy step: a stored list with AppState.oilCodesVersion
        // opens fleet configuration without a request.
        OilCodeList oilCodeList = OilCodeList.Companion.loadOilCodeList(ProfileActivity.this);
        if (oilCodeList != null && oilCodeList.getVersion() == AppState.oilCodesVersion) {
            openFleetConfig();
        } else {
            OilCodesRequest request = new OilCodesRequest(ApiVersion.V1);
            NetworkService.getInstance().request(request, new ResponseListener() {
                @Override
                public void onResponse(final ResponseModel response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the indicator that fetchEngineTypesThenContinue showed.
                            hideLoading();
                            // Only SUCCEED continues to fleet configuration; FAILURE shows the
                            // message, and other statuses leave the user on this screen.
                            if (response.getStatus() == ResponseCode.SUCCEED) {
                                openFleetConfig();
                            } else if (response.getStatus() == ResponseCode.FAILURE) {
                                Toast.makeText(ProfileActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Opens fleet configuration in first-time mode, and CLEAR_TOP removes any activities above an
     * existing instance of it. Finishing here keeps the profile screen off the back stack.
     */
    private void openFleetConfig() {
        Intent fleetIntent = new Intent(ProfileActivity.this, FleetConfigActivity.class);
        fleetIntent.putExtra("isFirstTime", true);
        fleetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ProfileActivity.this.startActivity(fleetIntent);
        ProfileActivity.this.finish();
    }

    /**
     * Builds a title-less confirmation dialog; Yes finishes this activity, No only dismisses the
     * dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);
        TextView dialogMsg = (TextView) dialog.findViewById(R.id.dialog_info);
        dialogMsg.setText("Do you want to exit from App?");
        // A touch outside the dialog does not close it, so the user has to pick a button (or press
        // back).
        dialog.setCanceledOnTouchOutside(false);
        Button btnYes = (Button) dialog.findViewById(R.id.dialog_Action_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnNo = (Button) dialog.findViewById(R.id.dialog_Action_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    // Flags characters that are not allowed in the watched field.
    private class FieldValidationWatcher implements TextWatcher {
        private EditText targetField;

        FieldValidationWatcher(EditText field) {
            this.targetField = field;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Inside the bracket, "&-/" is a range covering & through /, which includes ' ( ) * +
            // , - . and /.
            String allSpecialCharWithFullStop = "^[A-Za-z0-9, _.<>@=%+:\'()!#&-/]*$";
            // "&amp;" inside the bracket adds the single characters &, a, m, p and ; to the set.
            // Letters, space and parentheses also pass; anything else gets the error.
            String CountrySpecialChars="^[a-zA-Z &amp;()]*$";
            // Empty text is never checked, so clearing a field raises no error here.
            if (!TextUtils.isEmpty(editable.toString())) {
                // Both patterns are compiled on every text change, though each field uses at most
                // one of them.
                Pattern pattern = Pattern.compile(allSpecialCharWithFullStop);
                Pattern countryPattern = Pattern.compile(CountrySpecialChars);

                switch (targetField.getId()) {
                    case R.id.editAddressLine1:
                        if(!pattern.matcher(editable.toString()).matches()){
                            findEditText(R.id.editAddressLine1).setError("Characters other than (a-z, A-Z,0-9) and (, _.< > @=%+:\'()!# &amp; -/) and space are not allowed.");
                        }
                        break;
                    case R.id.editAddressLine2:
                        if(!pattern.matcher(editable.toString()).matches()){
                            findEditText(R.id.editAddressLine2).setError("Characters other than (a-z, A-Z,0-9) and (, _.< > @=%+:\'()!# &amp; -/) and space are not allowed.");
                        } break;
                    case R.id.autoCompleteCountryTextView:
                        if(!countryPattern.matcher(editable.toString()).matches()){
                            findEditText(R.id.autoCompleteCountryTextView).setError("Characters other than (a-z, A-Z, 0-9) and ( & ( ) ) and space are not allowed.");
                        } break;
                    case R.id.editMobileNo:
                        // matches() requires the whole text to fit Patterns.PHONE, so one stray
                        // letter is enough to flag the field; the minimum-length rule is enforced
                        // later in validateForm.
                        if(!Patterns.PHONE.matcher(editable.toString()).matches()){
                            findEditText(R.id.editMobileNo).setError("Invalid Mobile No");
                        }
                        break;
                }
            }

        }
    }
}
