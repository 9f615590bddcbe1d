/*
 * Lists the aircraft stored in the local database, filters them by tail number through the toolbar
 * search, and starts the add, edit and sample-submission flows. onResume reloads aircraftList on
 * every return and pushes it into one shared FleetAdapter, and both search callbacks only feed
 * that adapter filtered copies. Submitting a sample opens an engine-choice dialog that writes the
 * chosen engines into AppState.esnList. It then either resets the session fields in AppState and
 * starts ScanKitActivity, or asks for camera permission, and onRequestPermissionsResult finishes
 * the same launch once access is granted.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.EquipmentHierarchyRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.FleetInfo;
import com.honeywell.aero.mysoap.ui.activity.adapter.FleetActionListener;
import com.honeywell.aero.mysoap.ui.activity.adapter.FleetAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFleetActivity extends BaseActivity implements SearchView.OnQueryTextListener, FleetActionListener {

    /**
     * The DAO is opened just before each query and closed right after it, instead of staying open
     * for the life of the activity.
     */
    private MySoapDao dbHelper;
    private RecyclerView recyclerView;
    private ImageView noDataImage;
    private TextView noDataMessage;
    private TextView noDataDetailMessage;
    /**
     * The full fleet as last read in onResume. Search results are built as new lists from it and
     * never replace it, so clearing the query brings every aircraft back.
     */
    private List<FleetInfo> aircraftList;
    private FleetAdapter aircraftAdapter;
    private SearchView searchView;
    /**
     * Serves as the analytics screen name, the prefix of tracked action names, the tag of
     * permission log entries and the title of the permission alert.
     */
    private String screenName = "MyFleet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fleet);

        //Setup Toolbar.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The search view sits inside the toolbar, aligned to the right, and this activity
        // receives its text through onQueryTextChange and onQueryTextSubmit.
        searchView = toolbar.findViewById(R.id.editTextSearch);
        searchView.setQueryHint("Enter Aircraft tail to search");
        searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Gravity.RIGHT);
        searchView.setLayoutParams(params);
        searchView.setOnQueryTextListener(this);

        trackScreen(screenName);
        setupToolbar(toolbar, true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);

        //Initialize UI references and Dao object.
        Button addAircraftButton = findViewById(R.id.btnAddAircraft);
        dbHelper = new MySoapDao(getBaseContext());
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        noDataImage = findViewById(R.id.nodata);
        noDataMessage = findViewById(R.id.nodatamsg);
        noDataDetailMessage = findViewById(R.id.noDataDetailMsg);
    }

    /**
     * This is open add aircraft activity.
     *
     * @param view This is add button view.
     */
    public void onAddBtnClick(View view) {
        addAircraft();
    }

    /**
     * Called when a submit query is invoked.
     *
     * @param query The query text that is to be submitted
     * @return True if the query has been handled by the listener, false to let the
     * SearchView perform the default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        trackAction(screenName + " - Search Aircraft ", screenName);

        // called when the Submit button is clicked in the soft keyboard
        if (TextUtils.isEmpty(query)) {

            // An empty submitted query puts the whole fleet back into the adapter.
            ArrayList<Object> itemList = new ArrayList<Object>();
            if (aircraftList != null && aircraftList.size() > 0){
                for (FleetInfo fleetInfo : aircraftList) {
                    itemList.add(fleetInfo);
                }
            }
            aircraftAdapter.updateItems(itemList);

        } else {

            // Matching ignores case and checks for a substring, so the query "ab" matches the tail
            // "N12AB".
            ArrayList<Object> itemList = new ArrayList<Object>();
            if (aircraftList != null && aircraftList.size() > 0){
                for (FleetInfo fleetInfo : aircraftList) {
                    if (fleetInfo.getTailNumber().toLowerCase().contains(query.toLowerCase())) {
                        itemList.add(fleetInfo);
                    }
                }
            }
            aircraftAdapter.updateItems(itemList);
        }
        // Unlike onQueryTextChange, this path does not show or hide the no-data views, and
        // returning false leaves the search view's own submit handling in place.
        return false;
    }

    /**
     * @param newText New query text.
     * @return boolean.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        // called when the user types each character.
        trackAction(screenName + " - Search Aircraft ", screenName);

        // Runs on each keystroke with the same filter as a submit, but also toggles the no-data
        // views. For a fleet of N100A and N200B, typing "2" leaves only N200B and hides the views,
        // while typing "x" matches nothing and shows them.
        if (TextUtils.isEmpty(newText)) {
            ArrayList<Object> itemList = new ArrayList<Object>();
            if (aircraftList != null && aircraftList.size() > 0){
                for (FleetInfo fleetInfo : aircraftList) {
                    itemList.add(fleetInfo);
                }
            }

            if (itemList.size() == 0) {
                noDataImage.setVisibility(View.VISIBLE);
                noDataMessage.setVisibility(View.VISIBLE);
                noDataDetailMessage.setVisibility(View.VISIBLE);
            } else {
                noDataImage.setVisibility(View.GONE);
                noDataMessage.setVisibility(View.GONE);
                noDataDetailMessage.setVisibility(View.GONE);
            }
            aircraftAdapter.updateItems(itemList);

        } else {

            ArrayList<Object> itemList = new ArrayList<Object>();
            if (aircraftList != null && aircraftList.size() > 0){
                for (FleetInfo fleetInfo : aircraftList) {
                    if (fleetInfo.getTailNumber().toLowerCase().contains(newText.toLowerCase())) {
                        itemList.add(fleetInfo);
                    }
                }
            }

            if (itemList.size() == 0) {
                noDataImage.setVisibility(View.VISIBLE);
                noDataMessage.setVisibility(View.VISIBLE);
                noDataDetailMessage.setVisibility(View.VISIBLE);
            } else {
                noDataImage.setVisibility(View.GONE);
                noDataMessage.setVisibility(View.GONE);
                noDataDetailMessage.setVisibility(View.GONE);
            }
            aircraftAdapter.updateItems(itemList);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        trackAction(screenName + " - back", screenName);
        super.onBackPressed();
        finish();
    }

    /**
     * Handler of Aircraft submit button.
     */
    @Override
    public void onSubmitSample() {
        // A sample submission starts with choosing which engines of the active aircraft to
        // include.
        showEsnSelectionDialog();
    }

    @Override
    /**
     * Open Fleet Configuration Activity.
     */
    public void onEditAircraft() {
        // Only the isEdit flag is passed; the intent carries no aircraft identity.
        Intent intent = new Intent(MyFleetActivity.this, FleetConfigActivity.class);
        intent.putExtra("isEdit", true);
        startActivity(intent);
    }

    /**
     * This function will show you dialog to select engine to submit a sample.
     */
    private void showEsnSelectionDialog() {
        // Touches outside the dialog do not close it, so the user has to pick Cancel or OK.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.session_message_dialog);
        dialog.setCanceledOnTouchOutside(false);

        // Initialize the check boxes
        final ArrayList<CheckBox> boxes = new ArrayList<>();
        boxes.add((CheckBox) dialog.findViewById(R.id.cbESN1));
        boxes.add((CheckBox) dialog.findViewById(R.id.cbESN2));
        boxes.add((CheckBox) dialog.findViewById(R.id.cbESN3));
        boxes.add((CheckBox) dialog.findViewById(R.id.cbESN4));
        boxes.add((CheckBox) dialog.findViewById(R.id.cbESN5));

        // Populate the check boxes
        final ArrayList<FleetEngineInfo> engines = (ArrayList<FleetEngineInfo>) AppState.activeAircraft.getEngines();
        int index;
        // Box i shows the serial number of engine i. The second loop carries on from the same
        // index and hides every box beyond the engine count, so two engines leave boxes 3 to 5
        // hidden.
        for (index = 0; index < engines.size(); index++) {
            boxes.get(index).setText(engines.get(index).getSerialNumber());
            boxes.get(index).setVisibility(View.VISIBLE);
        }
        for (; index < 5; index++) {
            boxes.get(index).setVisibility(View.GONE);
        }

        Button cancel = (Button) dialog.findViewById(R.id.dialog_Action_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancelling drops the session, aircraft and engine selection held in AppState, so
                // no half-started submission is left behind.
                AppState.sessionInfo = null;
                AppState.activeAircraft = null;
                AppState.esnList = null;
            }
        });

        Button ok = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Box i maps to engine i, and hidden boxes are skipped. With engines A, B and C
                // where boxes 1 and 3 are ticked, esnList becomes [A, C]. Each add goes at index
                // engineInputsSelected, which always equals the current size, so entries are
                // appended in box order.
                AppState.esnList = new ArrayList<>();
                int engineInputsSelected = 0;

                for (int i = 0; i < boxes.size(); i++) {
                    if (boxes.get(i).getVisibility() == View.VISIBLE && boxes.get(i).isChecked()) {
                        AppState.esnList.add(engineInputsSelected, engines.get(i));
                        engineInputsSelected++;
                    }
                }

                // With nothing ticked, only the toast appears and the dialog stays open for
                // another choice.
                if (AppState.esnList.size() > 0) {
                    dialog.dismiss();
                    // The first selected engine becomes the active one. The on-behalf emails,
                    // session token and shipping fields are reset before the scan screen opens,
                    // and this sequence has to stay in step with the granted branch of
                    // onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(MyFleetActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        AppState.activeEngine = AppState.esnList.get(0);
                        AppState.onBehalfEmails.clear();
                        AppState.sessionToken = "";
                        AppState.shippingAddress1 = "";
                        AppState.shippingAddress2 = "";
                        AppState.shippingCity = "";
                        AppState.shippingCompany = "";
                        AppState.shippingCountry = "";
                        AppState.shippingPostalCode = "";
                        AppState.shippingState = "";
                        Intent intent = new Intent(MyFleetActivity.this, ScanKitActivity.class);
                        intent.putExtra("isSession", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // The dialog is already dismissed and esnList is kept, so the permission
                        // callback can still use esnList.get(0).
                        requestCameraPermission();
                    }
                }
                else
                    Toast.makeText(MyFleetActivity.this, "Please select ESNs", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.show();
    }

    /**
     * Handle toolbar events + button click.
     *
     * @param item This is a toolbar item.
     * @return boolean from base activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            trackAction(screenName + " - back", screenName);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    /**
     * Method will be called after user response on permission requests.
     * @param requestCode This is request code identifier to identify camera permission.
     * @param permissions This is contains the list of permissions which user asked.
     * @param grantResults This is a integer array which holds the result of permission which user selected
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the one used in requestCameraPermission. Any other code is logged and
        // passed to the base class.
        if (requestCode != 2) {
            RecommendationText.registerDescription(screenName, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Reruns the same session reset and ScanKitActivity launch as the OK button, using the
        // esnList stored before the permission request.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            RecommendationText.registerDescription(screenName, "Camera permission granted - initialize the camera source");

            // we have permission, so start the scan session
            AppState.activeEngine = AppState.esnList.get(0);
            AppState.onBehalfEmails.clear();
            AppState.sessionToken = "";
            AppState.shippingAddress1 = "";
            AppState.shippingAddress2 = "";
            AppState.shippingCity = "";
            AppState.shippingCompany = "";
            AppState.shippingCountry = "";
            AppState.shippingPostalCode = "";
            AppState.shippingState = "";
            Intent intent = new Intent(MyFleetActivity.this, ScanKitActivity.class);
            intent.putExtra("isSession", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        // An empty grantResults array is logged as "(empty)" instead of indexing into it; the
        // platform returns empty results when the request is interrupted.
        RecommendationText.registerDescription(screenName, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        // On denial, the alert's OK button finishes this activity, not just the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(screenName)
                .setMessage("To function properly, App needs your permission. Go to Settings to allow permission for the Camera.")
                .setPositiveButton("OK", listener)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume means aircraft added or edited on other screens show up when
        // the user comes back.
        dbHelper.openDatabase();
        aircraftList = dbHelper.getFleetWithEngines(this.getBaseContext());
        dbHelper.close();

        ArrayList<Object> itemList = new ArrayList<Object>();
        if (aircraftList != null && aircraftList.size() > 0) {
            searchView.setVisibility(View.VISIBLE);
            noDataImage.setVisibility(View.GONE);
            noDataMessage.setVisibility(View.GONE);
            noDataDetailMessage.setVisibility(View.GONE);
            for (FleetInfo fleetInfo : aircraftList) {
                itemList.add(fleetInfo);
            }

            // The description records the list size for accessibility, for example "ListView_3"
            // for three aircraft, and "ListView_0" when the list is empty.
            recyclerView.setContentDescription("ListView_" + aircraftList.size());

        } else {
            searchView.setVisibility(View.GONE);
            noDataImage.setVisibility(View.VISIBLE);
            noDataMessage.setVisibility(View.VISIBLE);
            noDataDetailMessage.setVisibility(View.VISIBLE);
            recyclerView.setContentDescription("ListView_0");
        }
        // The adapter is created only on the first resume. Later resumes reuse it and only swap
        // its items, so the search callbacks always work with the same adapter.
        if (aircraftAdapter == null) {
            aircraftAdapter = new FleetAdapter(this.getBaseContext(), itemList, this);
        }

        aircraftAdapter.updateItems(itemList);
        // Clears any old query and collapses the search view, so the freshly loaded list shows
        // unfiltered.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        recyclerView.setAdapter(aircraftAdapter);
    }

    /**
     * This function requests permission to use the camera.
     */
    private void requestCameraPermission() {

        RecommendationText.registerDescription(screenName, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // When no rationale is needed, the system prompt is requested at once with code 2.
        // Otherwise the request is still made with the same code, so both paths end in
        // onRequestPermissionsResult.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, 2);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions, 2);
            }
        };
        ActivityCompat.requestPermissions(this, permissions, 2);
    }

    /**
     * This function provides functionality to add a new aircraft after making sure the engine type list is up to date.
     */
    private void addAircraft() {
        // Fetches from the server only when no list comes back or its version differs from
        // AppState.equipmentHierarchyVersion; otherwise FleetConfigActivity opens directly.
        EngineTypeList engineTypeResponse = EngineTypeList.Companion.loadEngineTypeList(this);
        if (engineTypeResponse == null || engineTypeResponse.getVersion() != AppState.equipmentHierarchyVersion) {
            showLoading();
            EquipmentHierarchyRequest acRequest = new EquipmentHierarchyRequest(ApiVersion.V1);
            // The request is asynchronous, and its result is moved onto the UI thread because it
            // hides the loading view, shows toasts and starts an activity.
            NetworkService.getInstance().request(acRequest, new ResponseListener() {
                @Override
                public void onResponse(final ResponseModel responseModel) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // On success the fetched list is saved before FleetConfigActivity
                            // opens. FAILURE shows the server message, and any other status only
                            // hides the loading view.
                            if (responseModel.getStatus() == ResponseCode.SUCCEED) {
                                EngineTypeList engineTypeList = (EngineTypeList) responseModel.getData();
                                engineTypeList.save(MyFleetActivity.this);
                                //Move to new aircraft activity
                                Intent addAircraftIntent = new Intent(MyFleetActivity.this, FleetConfigActivity.class);
                                addAircraftIntent.putExtra("isNewAircraft", true);
                                startActivity(addAircraftIntent);
                            } else if (responseModel.getStatus() == ResponseCode.FAILURE) {
                                Toast.makeText(MyFleetActivity.this, responseModel.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else {
            hideLoading();
            //Move to new aircraft activity
            Intent addAircraftIntent = new Intent(this, FleetConfigActivity.class);
            addAircraftIntent.putExtra("isNewAircraft", true);
            startActivity(addAircraftIntent);
        }
    }

    public void onSaveBtnClick(View view) {
            // HomeActivity is started with no flags and this activity is not finished, so it stays
            // on the back stack.
            startActivity(new Intent(MyFleetActivity.this, HomeActivity.class));
    }
}
