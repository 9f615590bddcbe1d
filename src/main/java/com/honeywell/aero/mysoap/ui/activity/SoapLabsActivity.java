/*
 * Lists lab locations and, once the device reports a position, fills in each lab's distance from
 * it. onResume reads the cached lab list. It then either fetches a fresh list through
 * NetworkService when the cached version is out of date, or goes straight to startLocationUpdates,
 * which binds the list and registers this activity with the GPS and network providers that are on.
 * The first non-null location in onLocationChanged is reverse-geocoded for the button label,
 * updates are removed and the list is reordered. onCreate asks for fine location permission, and
 * onRequestPermissionsResult either registers for updates or explains the need in a dialog;
 * onPause removes updates, so each resume loads again.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.LabLocationsRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.LabLocation;
import com.honeywell.aero.mysoap.model.LabLocationList;
import com.honeywell.aero.mysoap.ui.adapter.LabListAdapter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SoapLabsActivity extends BaseActivity implements LocationListener {

    /**
     * Both stay -1 until onLocationChanged receives a location; distances are computed only right
     * after they are set there, so the placeholder never reaches a distance.
     */
    private double latitude =-1;
    private double longitude=-1;
    private LocationManager locationManager;
    /**
     * The lab list last read from storage. startLocationUpdates reloads it, and onLocationChanged
     * writes distances into it and reorders it.
     */
    private LabLocationList labCache;
    /**
     * Provider states read by startLocationUpdates. onRequestPermissionsResult reuses them, so
     * both are false until that method has run.
     */
    private boolean gpsEnabled;
    private boolean networkEnabled;
    /**
     * Used as a status label: the geocoded place, progress text or an error message is written
     * into it.
     */
    private Button locationButton ;
    private ListView locationsList;
    private LabListAdapter adapter;

    @Override
    public void onBackPressed() {
        trackAction("NearBySOAPLabs - back", "NearBySOAPLabs");
        super.onBackPressed();
        // locationManager is already set here, because onResume assigns it before the screen can
        // take a back press.
        locationManager.removeUpdates(this);
        finish();
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soap_labs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
        trackScreen("NearBySOAPLabs");
        Button saveBtn = toolbar.findViewById(R.id.btnSave);
        saveBtn.setVisibility(View.GONE);
        // Bound here, since the permission dialog's OK may set its text before any list is shown.
        locationButton = (Button) findViewById(R.id.btnLocation);
        // Permission is only requested here; location updates start later, from onResume or from
        // the permission result.
        int permissionCheck = ActivityCompat
                .checkSelfPermission(this,  android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED){
            requestLocationPermission();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        // A null location is only logged: updates stay registered and the button keeps its current
        // text.
        if (location == null) {
            RecommendationText.registerDescription("NearBySOAPLabs", "No Location data found");
        } else {
            RecommendationText.registerDescription("NearBySOAPLabs", location.getLatitude() + ":" + location.getLongitude());
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for at most one address. Its admin area and country name, joined by a
                // comma, become the button text, and the button is made inert.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                String msg = addresses.get(0).getAdminArea() + "," + addresses.get(0).getCountryName();
                locationButton.setText(msg);
                locationButton.setTextColor(Color.parseColor("#303030"));
                locationButton.setEnabled(false);
                locationButton.setClickable(false);
            } catch (IOException | IndexOutOfBoundsException aE) {
                // An empty list is the geocoder's answer when it finds no address for the fix.
                RecommendationText.registerDescription("NearBySOAPLabs", aE.getMessage());
            } finally {
                // Runs whether geocoding worked or not. With no address the button says so, and in
                // every case all registrations of this listener are removed, so only one non-null
                // location is used per registration.
                if (addresses == null || addresses.isEmpty()) {
                    locationButton.setText("Address not found.Try again later.");
                    locationButton.setTextColor(Color.parseColor("#303030"));
                    locationButton.setEnabled(false);
                    locationButton.setClickable(false);
                }
                locationManager.removeUpdates(this);
            }
            // Distances and ordering are computed only when the geocoder answered, even with no
            // address. After an IOException, the list keeps the distances reset in
            // startLocationUpdates.
            if (addresses != null) {
                float[] results = new float[1];
                double distanceInMiles;
                for (LabLocation labLocation : labCache.getLabLocations()) {
                    Location.distanceBetween(latitude, longitude, labLocation.getLatitude(),
                            labLocation.getLongitude(), results);
                    // meters to miles, rounded to two decimals
                    distanceInMiles = results[0] / 1609.0;
                    // Worked example: 1000 m gives 0.6215 miles; times 100 that is 62.15, which
                    // rounds to 62, so 0.62 is stored.
                    distanceInMiles = Math.round(distanceInMiles * 100.0) / 100.0;
                    labLocation.setDistance(distanceInMiles);
                }

                // the first entry stays on top; the rest are sorted and reversed
                LabLocation labLocation = labCache.getLabLocations().get(0);
                labCache.getLabLocations().remove(0);
                // Sorting uses LabLocation's own ordering, and reversing turns it around; the kept
                // first entry goes back at index 0 afterwards.
                Collections.sort(labCache.getLabLocations());
                Collections.reverse(labCache.getLabLocations());
                labCache.getLabLocations().add(0, labLocation);
                // The adapter is told its data is invalid so the list redraws with the new
                // distances and order.
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        // The status and provider callbacks only log; they neither start nor stop updates.
        RecommendationText.registerDescription("NearBySOAPLabs", "onStatusChanged");

    }

    @Override
    public void onProviderEnabled(String s) {
        RecommendationText.registerDescription("NearBySOAPLabs", "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
        RecommendationText.registerDescription("NearBySOAPLabs", "onProviderDisabled");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The manager and lab cache are fetched again on every resume, since onPause removed the
        // updates and loadLabs may have saved a newer list.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A null result from LabLocationList.Companion.loadLabLocationList(this) is treated as having no cached
        // list.
        labCache = LabLocationList.Companion.loadLabLocationList(this);
        // A fetch is needed when nothing is cached, or when the cached version differs from
        // AppState.labLocationsVersion and that version is not 0. With version 0, any cached list
        // is used. Example: cached 3 with app 4 fetches; cached 3 with app 0 does not.
        if (labCache == null || (labCache.getVersion() != AppState.labLocationsVersion && AppState.labLocationsVersion != 0))
            loadLabs();
        else {
            for (LabLocation labLocation : labCache.getLabLocations())
                labLocation.resetDistance();
            startLocationUpdates();
        }
    }

    private void loadLabs() {
        // The loader is hidden again in the response callback, or at once below when no fetch is
        // needed.
        showLoading();
        labCache = LabLocationList.Companion.loadLabLocationList(this);
        // Unlike onResume, any version mismatch here starts a fetch, including one against an app
        // version of 0.
        if (labCache == null || labCache.getVersion() != AppState.labLocationsVersion) {
            LabLocationsRequest labLocationsRequest = new LabLocationsRequest(ApiVersion.V1);
            NetworkService.getInstance().request(labLocationsRequest, new ResponseListener() {
                @Override
                public void onResponse(final ResponseModel response) {

                    // Response handling is posted to the UI thread since it hides the loader,
                    // starts updates and shows toasts.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (response.getStatus() == ResponseCode.SUCCEED) {
                                LabLocationList labLocationList = (LabLocationList) response.getData();
                                // The fetched list is saved first, because startLocationUpdates
                                // reads the cache again rather than using this object. A screen
                                // paused meanwhile starts the updates from the cache in onResume.
                                labLocationList.save(SoapLabsActivity.this);
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                    startLocationUpdates();
                            } else if (response.getStatus() == ResponseCode.FAILURE) {
                                Toast.makeText(SoapLabsActivity.this, response.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else {
            hideLoading();
        }

    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Reloads from storage so that a list just saved by loadLabs is the one shown, and clears
        // distances until a location arrives.
        labCache=LabLocationList.Companion.loadLabLocationList(this);
        for (LabLocation labLocation : labCache.getLabLocations())
            labLocation.resetDistance();
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Views and a new adapter are bound on each call, so the list is rebuilt from the reloaded
        // cache after every resume.
        locationButton = (Button) findViewById(R.id.btnLocation);
        locationsList = (ListView) findViewById(R.id.locationsList);
        adapter = new LabListAdapter(SoapLabsActivity.this, labCache.getLabLocations());
        locationsList.setAdapter(adapter);
        locationsList.setSelected(false);
        // With both providers off, the button becomes a clickable TURN ON LOCATION prompt. Coming
        // back from the settings screen resumes the activity, and onResume runs this method again.
        if (!gpsEnabled && !networkEnabled) {
            locationButton.setText("TURN ON LOCATION");
            locationButton.setEnabled(true);
            locationButton.setClickable(true);
            locationButton.setTextColor(Color.parseColor("#1792E5"));
        }
        // Each enabled provider is registered separately with a one-second minimum interval and no
        // minimum distance. With both on, the first non-null location from either ends both
        // registrations in onLocationChanged. Nothing is requested unless fine location permission
        // is already granted.
        if (gpsEnabled) {
            locationButton.setText("Retrieving location data....");
            locationButton.setEnabled(false);
            locationButton.setClickable(false);
            int permissionCheck = ActivityCompat
                    .checkSelfPermission(this,  android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
        if (networkEnabled) {
            locationButton.setText("Retrieving location data....");
            locationButton.setEnabled(false);
            locationButton.setClickable(false);
            int permissionCheck = ActivityCompat
                    .checkSelfPermission(this,  android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        }
    }

    public void locationActionPerformed(View v) {
        // Opens the system location source settings.
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void requestLocationPermission() {
        final String[] permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
        // This request code must match the case handled in onRequestPermissionsResult.
        final int requestCode = 4;
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(SoapLabsActivity.this, permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(SoapLabsActivity.this, permissions, requestCode);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(SoapLabsActivity.this, permissions, requestCode);

                }
            };
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only code 4, from requestLocationPermission, is handled here; other codes are logged and
        // passed to the default handler.
        switch (requestCode) {
            case 4: {
                // An empty result array is treated the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    RecommendationText.registerDescription("NearBySOAPLabs", "Location permission granted");
                    int permissionCheck = ActivityCompat
                            .checkSelfPermission(this,  android.Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        // Registration here depends on the provider flags last read by
                        // startLocationUpdates. If that method has not run yet, both are false and
                        // nothing is registered, leaving it to the next onResume.
                        if (gpsEnabled) {
                            locationButton.setText("Retrieving location data....");
                            locationButton.setEnabled(false);
                            locationButton.setClickable(false);
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                        }
                        if (networkEnabled) {
                            locationButton.setText("Retrieving location data....");
                            locationButton.setEnabled(false);
                            locationButton.setClickable(false);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
                        }

                    }

                } else {
                    RecommendationText.registerDescription("NearBySOAPLabs", "Permission not granted: results len = "
                            + grantResults.length +
                            " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
                    // OK leaves the screen open and marks the button as unable to get a location.
                    // Settings opens this app's details page, where the permission can be granted,
                    // and coming back resumes the screen.
                    DialogInterface.OnClickListener neutral = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            locationButton.setText("Location can't be retrieved.");
                            locationButton.setEnabled(false);
                            locationButton.setClickable(false);

                        }
                    };
                    DialogInterface.OnClickListener setting = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        }
                    };


// Then create the dialog with these settings
                    AlertDialog ad = new AlertDialog.Builder(this)

                            .setTitle("Nearby SOAP labs")
                            .setMessage("To function properly, App needs your permission." +
                                    " Go to Settings to allow permission for the Location.")
                            .setPositiveButton("OK", neutral)
                            .setNegativeButton("Settings", setting)
                            .show();

                }
                return;
            }
            default:
                RecommendationText.registerDescription("NearBySOAPLabs",
                        "Got unexpected permission result: " + requestCode);
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            trackAction("NearBySOAPLabs - back", "NearBySOAPLabs");
            // Updates are removed before closing through the toolbar's up arrow, as on back.
            locationManager.removeUpdates(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause drops the location registration, so no locations are delivered while the
        // screen is hidden; onResume starts updates again.
        locationManager.removeUpdates(this);
    }

}
