/*
 * Collects a shipping address for the current sample and writes it into shared AppState once every
 * check passes. onCreate inflates the form, fills the country list from the device's locales and
 * prefills each field from AppState.currentSample. A recreated instance skips all of that and
 * returns to HomeActivity instead. onSaveBtnClick runs validateForm, which stops at the first bad
 * field, and only then copies the values, flags a kit replacement and closes. A text watcher marks
 * disallowed characters in the country field as the user types, but that mark does not block
 * saving.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shipping address form. On save, each trimmed field is copied into AppState.currentSample and
 * into a matching AppState static field, then the screen closes. Nothing is stored while
 * validation fails.
 */
public class ShippingDetailsActivity extends BaseActivity {

    /**
     * The form's views are bound in onCreate only on a fresh start. In a recreated instance they
     * stay null, because that instance finishes before the layout is inflated.
     */
    private EditText companyField;
    private EditText addressLine1Field;
    private EditText addressLine2Field;
    private EditText cityField;
    private EditText stateField;
    private EditText postalCodeField;
    /**
     * Reassigned from the layout in initFields, validateForm and onSaveBtnClick before each use.
     */
    private TextInputLayout countryLayout;
    /**
     * validateForm scrolls this so the first failing field's layout comes into view.
     */
    private ScrollView scrollView;
    /**
     * Unique, sorted country display names, filled once by loadCountries. They back the drop-down,
     * and a typed country must match one of them exactly for validateForm to pass.
     */
    private ArrayList<String> countries = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // The back action is logged before the default back handling runs.
        trackAction("ShippingDetails - back", "ShippingDetails");
        super.onBackPressed();
        finish();
    }

    public void onCancelBtnClick(View v) {
        // Closes without writing to AppState, so anything typed here is discarded.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating the screen. Rather than rebuild the
        // form, it goes back to HomeActivity with the activities above it cleared and finishes, so
        // none of the fields below get bound.
        if (savedInstanceState != null) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_shippingaddress);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setupToolbar(toolbar, true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
            trackScreen("ShippingDetails");
            Button saveBtn = toolbar.findViewById(R.id.btnSave);
            // The toolbar's own save button is hidden on this screen.
            saveBtn.setVisibility(View.GONE);

            // The fields are bound before initFields, which writes the stored values into them.
            companyField = findEditText(R.id.editShippingCompanyName);
            addressLine1Field = findEditText(R.id.editAddressLine1);
            addressLine2Field = findEditText(R.id.editAddressLine2);
            cityField = findEditText(R.id.editCity);
            stateField = findEditText(R.id.editState);
            postalCodeField = findEditText(R.id.editPostalCode);
            scrollView = (ScrollView) findViewById(R.id.scrollView);

            // Countries are loaded first so that the drop-down adapter created in initFields has
            // the list to show, and validateForm has names to match against.
            loadCountries();
            initFields();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow logs and closes the screen like back; every item still falls
        // through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            trackAction("ShippingDetails - back", "ShippingDetails");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveBtnClick(View v) {
        // Nothing is written unless every check passes; on failure, validateForm has already shown
        // a message and focused the field.
        if (validateForm()) {
            AppState.currentSample.setShippingCompany(companyField.getText().toString().trim());
            AppState.shippingCompany = companyField.getText().toString().trim();
            AppState.currentSample.setShippingAddress1(addressLine1Field.getText().toString().trim());
            AppState.shippingAddress1 = addressLine1Field.getText().toString().trim();
            // A blank second address line is stored as null in both places rather than as an empty
            // string.
            if (TextUtils.isEmpty(addressLine2Field.getText()) || addressLine2Field.getText().toString().trim().length() <= 0) {
                AppState.currentSample.setShippingAddress2(null);
                AppState.shippingAddress2 = null;
            } else {
                AppState.currentSample.setShippingAddress2(addressLine2Field.getText().toString().trim());
                AppState.shippingAddress2 = addressLine2Field.getText().toString().trim();
            }
            AppState.currentSample.setShippingCity(cityField.getText().toString().trim());
            AppState.shippingCity = cityField.getText().toString().trim();
            AppState.currentSample.setShippingState(stateField.getText().toString().trim());
            AppState.shippingState = stateField.getText().toString().trim();
            AppState.currentSample.setShippingPostalCode(postalCodeField.getText().toString().trim());
            AppState.shippingPostalCode = postalCodeField.getText().toString().trim();
            // The country is read from the auto-complete view inside its layout; validateForm has
            // already checked that its trimmed text is in the countries list.
            countryLayout = (TextInputLayout) findViewById(R.id.layout_country);
            AutoCompleteTextView autoCompleteCountryTextView = (AutoCompleteTextView) countryLayout.findViewById(R.id.autoCompleteCountryTextView);
            AppState.currentSample.setShippingCountry(autoCompleteCountryTextView.getText().toString().trim());
            AppState.shippingCountry = autoCompleteCountryTextView.getText().toString().trim();
            // The kit goes to the address entered here rather than the one on file, which is what
            // makes the next save or submit send it.
            AppState.currentSample.setKitReplacementRequest("Y");
            AppState.currentSample.setShipToAddrOnFile("N");
            // Logging and closing happen only after every value has been stored.
            trackAction("ShippingDetails - Updated Shipping Details", "ShippingDetails");
            finish();
        }
    }

    private void initFields() {
        countryLayout = findViewById(R.id.layout_country);
        AutoCompleteTextView autoCompleteCountryTextView = (AutoCompleteTextView) countryLayout
                .findViewById(R.id.autoCompleteCountryTextView);
        // Only the country field gets the character watcher here, so the watcher's address-line
        // cases are not reached from this method.
        findEditText(R.id.autoCompleteCountryTextView).addTextChangedListener(new InputValidationWatcher(
                findEditText(R.id.autoCompleteCountryTextView)));
        // Suggestions come from the countries list built in loadCountries, each drawn with the
        // country_drop_down_cell layout.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.country_drop_down_cell,
                countries);
        autoCompleteCountryTextView.setAdapter(countryAdapter);
        autoCompleteCountryTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion only logs it; the auto-complete view has already put the
                // chosen name into the field.
                RecommendationText.registerDescription("========>>",
                        autoCompleteCountryTextView.getText().toString());

            }
        });

        // Each field is prefilled only when the sample holds a non-null, non-empty value, so blank
        // stored values leave whatever the layout shows by default.
        if (AppState.currentSample.getShippingCountry() != null && !AppState.currentSample.getShippingCountry().isEmpty())
            autoCompleteCountryTextView.setText(AppState.currentSample.getShippingCountry());

        if (AppState.currentSample.getShippingCompany() != null && !AppState.currentSample.getShippingCompany().isEmpty())
            companyField.setText(AppState.currentSample.getShippingCompany());

        if (AppState.currentSample.getShippingAddress1() != null && !AppState.currentSample.getShippingAddress1().isEmpty())
            addressLine1Field.setText(AppState.currentSample.getShippingAddress1());

        if (AppState.currentSample.getShippingAddress2() != null && !AppState.currentSample.getShippingAddress2().isEmpty())
            addressLine2Field.setText(AppState.currentSample.getShippingAddress2());

        if (AppState.currentSample.getShippingCity() != null && !AppState.currentSample.getShippingCity().isEmpty())
            cityField.setText(AppState.currentSample.getShippingCity());

        if (AppState.currentSample.getShippingPostalCode() != null && !AppState.currentSample.getShippingPostalCode().isEmpty())
            postalCodeField.setText(AppState.currentSample.getShippingPostalCode());

        if (AppState.currentSample.getShippingState() != null && !AppState.currentSample.getShippingState().isEmpty())
            stateField.setText(AppState.currentSample.getShippingState());

    }

    private void loadCountries() {
        // Each available locale yields its country name in the device's current display language.
        // Locales that carry only a language give an empty name and are skipped, and repeats are
        // dropped, so en_US and es_US add a single entry.
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        // Sorted in String natural order, which is case-sensitive and not locale-aware, then
        // written to standard output along with a count.
        Collections.sort(countries);
        for (String country : countries) {
            System.out.println(country);
        }
        System.out.println("# countries found: " + countries.size());
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. For that field it scrolls
     * to the field's layout, focuses it, shows a short toast and returns false. Required fields
     * fail when empty or whitespace-only. It returns true only after every check passes.
     */
    private Boolean validateForm() {
        Boolean isValid = true;

        countryLayout = findViewById(R.id.layout_country);
        AutoCompleteTextView autoCompleteCountryTextView = (AutoCompleteTextView) countryLayout
                .findViewById(R.id.autoCompleteCountryTextView);
        if (TextUtils.isEmpty(companyField.getText()) || companyField.getText().toString().trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_editCompanyName).getTop());
            companyField.requestFocus();
            Toast.makeText(this, "Please enter company.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(addressLine1Field.getText()) || addressLine1Field.getText().toString().trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_editAddressLine1).getTop());
            addressLine1Field.requestFocus();
            Toast.makeText(this, "Please enter Address1.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!TextUtils.isEmpty(addressLine2Field.getText()) && addressLine2Field.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "Please enter valid Address2.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(cityField.getText()) || cityField.getText().toString().trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_city).getTop());
            cityField.requestFocus();
            Toast.makeText(this, "Please enter City Name.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(postalCodeField.getText()) || postalCodeField.getText().toString().trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_postalcode).getTop());
            postalCodeField.requestFocus();
            Toast.makeText(this, "Please enter Postal Code.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(stateField.getText()) || stateField.getText().toString().trim().length() == 0) {
            scrollView.smoothScrollTo(0, findViewById(R.id.layout_state).getTop());
            stateField.requestFocus();
            Toast.makeText(this, "Please enter State.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(autoCompleteCountryTextView.getText())) {
            scrollView.smoothScrollTo(0, countryLayout.getTop());
            autoCompleteCountryTextView.requestFocus();
            Toast.makeText(this, "Please enter country.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!autoCompleteCountryTextView.getText().toString().isEmpty()
                && (autoCompleteCountryTextView.getText().toString()
                .trim().length() == 0 || !countries
                .contains(autoCompleteCountryTextView.getText().toString().trim()))) {
            scrollView.smoothScrollTo(0, countryLayout.getTop());
            autoCompleteCountryTextView.requestFocus();
            Toast.makeText(this, "Please enter valid country.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return isValid;
    }


    // Marks the watched field with an error when it contains characters that are not allowed.
    private class InputValidationWatcher implements TextWatcher {

        /**
         * The view this watcher was attached to; its id picks the pattern in afterTextChanged.
         */
        private EditText editText;

        public InputValidationWatcher(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Empty text is skipped, so clearing the field sets no error. validateForm does not
            // use these patterns, so the error alone does not stop a save.
            if (!TextUtils.isEmpty(editable.toString())) {


                // Both patterns are compiled again on every text change.
                Pattern addressPattern = Pattern.compile("^[A-Za-z0-9, _.-<>@=%+:'()!#&]*$");
                Pattern countryPattern = Pattern.compile("^[a-zA-Z &amp;()]*$");
                // Ids other than the three cases below are ignored, so a watcher on any other
                // field does nothing.
                switch (editText.getId()) {
                    case R.id.autoCompleteCountryTextView:
                        if (!(countryPattern.matcher(editable.toString()).matches())) {
                            findEditText(R.id.autoCompleteCountryTextView).setError(
                                    "Characters other than (a-z, A-Z, 0-9) and " +
                                            "( & ( ) ) and space are not allowed.");

                        }
                        break;
                    case R.id.editAddressLine1:
                        if (!(addressPattern.matcher(editable.toString()).matches())) {
                            findEditText(R.id.editAddressLine1).setError(
                                    "Characters other than (a-z, A-Z,0-9) and (, _.< > @=%+:'()!# &amp; -/) and space are not allowed.");
                        }
                        break;
                    case R.id.editAddressLine2:
                        if (!(addressPattern.matcher(editable.toString()).matches())) {
                            findEditText(R.id.editAddressLine2).setError(
                                    "Characters other than (a-z, A-Z,0-9) and (, _.< > @=%+:'()!# &amp; -/) and space are not allowed.");
                        }
                        break;
                }
            }
        }
    }
}
