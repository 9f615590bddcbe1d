/*
 * Runs the home screen: two pager tabs of sent and draft sample lists, a switch between the user's
 * own samples and the organization's, a search box, a navigation drawer and a button that starts
 * kit scanning. The sample lists live in shared AppState fields. setOrgSampleMode repoints
 * AppState.draftSamples and pendingSamples and asks the visible SubmissionListFragment to redraw.
 * On each start, a stored device key triggers loadOrgSamples, which refreshes both tabs and then
 * chains fetchEngineTypes, fetchOilCodes and fetchLabLocations to bring the cached reference lists
 * up to the versions held in AppState. Network replies arrive through ResponseListener callbacks
 * and are moved onto the UI thread before they touch views or samples.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.DraftSampleResponse;
import com.honeywell.aero.mysoap.api.DraftStatus;
import com.honeywell.aero.mysoap.api.EquipmentHierarchyRequest;
import com.honeywell.aero.mysoap.api.LabCommentResponse;
import com.honeywell.aero.mysoap.api.LabLocationsRequest;
import com.honeywell.aero.mysoap.api.OilCodesRequest;
import com.honeywell.aero.mysoap.api.PortalGetRequest;
import com.honeywell.aero.mysoap.api.PortalRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.api.SampleListRequest;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.LabLocationList;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.model.ProcessStage;
import com.honeywell.aero.mysoap.ui.MyApplication;
import com.honeywell.aero.mysoap.ui.adapter.NavigationAdapter;
import com.honeywell.aero.mysoap.ui.list.SubmissionListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the search listener for the toolbar SearchView, attached in onResume and detached in
 * onPause. It is also the item listener that both list fragments report taps to, through
 * onItemSelected and onItemSelectedAt.
 */
public class HomeActivity extends BaseActivity implements SearchView.OnQueryTextListener, SubmissionListFragment.ItemListener {

    private TabLayout tabLayout;
    private NavigationAdapter navigationAdapter;
    /**
     * Checking the switch enters org mode only when AppState.pendingSamples has items. onPause,
     * the page listener and the notice's OK button all uncheck it, and each of those changes runs
     * the listener set in onCreate.
     */
    private Switch orgToggle;
    private ArrayList<String> navigationTitles;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private SearchView searchView;
    /**
     * Read from PreferenceStore on every onStart and sent with the sample list request. An empty
     * key means loadOrgSamples is not called at all.
     */
    private String deviceKey = "";

    /**
     * Holds fragments and titles in two parallel lists filled by addFragment. Index 0 is Sent and
     * index 1 is Draft, in the order setupViewPager adds them. Other methods of the activity read
     * the fragments list directly and cast by those indices.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Appends to both lists together, so a fragment and its title always share an index.
         * getCount looks only at the fragment list.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    /**
     * Creates two fresh SubmissionListFragment instances: the false flag for Sent and the true
     * flag for Draft. Each gets this activity as its listener, so taps come back to onItemSelected
     * and onItemSelectedAt. The tab indices fixed here are the ones every other method of the
     * activity casts and indexes by.
     */
    private void setupViewPager(ViewPager viewPager) {
        RecommendationText.registerDescription("Crash", "setupViewPager Called");
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        SubmissionListFragment sentFragment = new SubmissionListFragment(getApplicationContext(), false, this);
        SubmissionListFragment draftFragment = new SubmissionListFragment(getApplicationContext(), true, this);
        pagerAdapter.addFragment(sentFragment, "Sent");
        pagerAdapter.addFragment(draftFragment, "Draft");
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Only the fragment on the current tab is redrawn, through showItemsAt(-1). The other tab is
     * not told about the swapped AppState lists here.
     */
    private void setOrgSampleMode(Boolean orgMode) {
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        List<Fragment> fragmentList = adapter.fragments;
        if (orgMode) {
            // Org mode points the shared draft and pending lists at the organization's draft and
            // submitted lists. Leaving it points them back at the own lists. Anything reading
            // AppState sees whichever pair was set last.
            AppState.draftSamples = AppState.orgDraftSamples;
            AppState.pendingSamples = AppState.orgSubmittedSamples;
            // The notice is shown when there are no own samples or all of them are still in transit
            if (viewPager.getCurrentItem() == 0) {
                trackAction("HomeActivity - Show Org Submitted Samples", "HomeActivity");
                SubmissionListFragment fragment = (SubmissionListFragment) fragmentList.get(0);
                fragment.showItemsAt(-1);
                // A null ownSubmittedSamples list passes the outer check, fails the inner one and shows
                // no notice. Only an empty list, or one holding nothing but InTransit samples,
                // shows it.
                if (AppState.ownSubmittedSamples == null || !AppState.ownSubmittedSamples.isEmpty()) {
                    if (AppState.ownSubmittedSamples != null && AppState.ownSubmittedSamples.size() > 0) {
                        if (!hasNonTransitSamples(AppState.ownSubmittedSamples)) {
                            showOrgSamplesNotice();
                        }
                    }
                } else {
                    showOrgSamplesNotice();
                }
            } else {
                trackAction("HomeActivity - Show Org Drafted Samples", "HomeActivity");
                SubmissionListFragment fragment = (SubmissionListFragment) fragmentList.get(1);
                fragment.showItemsAt(-1);
                // The Draft tab runs the same check against ownSubmittedSamples, not against any
                // draft list. So whether the notice appears depends on the submitted samples on
                // either tab.
                if (AppState.ownSubmittedSamples == null || !AppState.ownSubmittedSamples.isEmpty()) {
                    if (AppState.ownSubmittedSamples != null && AppState.ownSubmittedSamples.size() > 0) {
                        if (!hasNonTransitSamples(AppState.ownSubmittedSamples)) {
                            showOrgSamplesNotice();
                        }
                    }
                } else {
                    showOrgSamplesNotice();
                }
            }
        } else {
            // Leaving org mode restores the own lists. Unlike entering it, this path records no
            // tracking event and never shows the notice.
            AppState.draftSamples = AppState.ownDraftSamples;
            AppState.pendingSamples = AppState.ownSubmittedSamples;

            SubmissionListFragment fragment;
            if (viewPager.getCurrentItem() == 0) {
                fragment = (SubmissionListFragment) fragmentList.get(0);
            } else {
                fragment = (SubmissionListFragment) fragmentList.get(1);
            }
            fragment.showItemsAt(-1);
        }
    }

    /**
     * Asks about usage tracking. The answer is stored under trackingPreference and applied to
     * MyApplication at once. aircraftSaved adds a fleet tracking event when OK is pressed.
     */
    private void showTrackingConsentDialog(boolean aircraftSaved) {

        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);
        // Touching outside cannot cancel the dialog, so the user must press a button and a
        // preference always gets stored.
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) dialog.findViewById(R.id.dialog_info);
        textView.setText("Allow GoDirect SOAP to collect usage information?");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        final SharedPreferences.Editor edit = prefs.edit();
        Button buttonOk = (Button) dialog.findViewById(R.id.dialog_Action_yes);
        Button buttonCancel = (Button) dialog.findViewById(R.id.dialog_Action_no);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is the opt-out state, matching what is passed to
                // setTrackingOptOut. So accepting stores false and declining stores true. commit
                // writes synchronously before the dialog closes.
                edit.putBoolean("trackingPreference", false);
                edit.commit();
                MyApplication.getInstance().setTrackingOptOut(false);
                trackAction("EULA - EULA Accepted", "EULA");
                trackAction("Profile - Yes", "Profile setup");
                if (aircraftSaved)
                    trackAction("Fleet Config - save Aircraft", "Fleet Config");

                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.putBoolean("trackingPreference", true);
                edit.commit();
                MyApplication.getInstance().setTrackingOptOut(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns true at the first sample whose stage is not InTransit, and false for an empty list.
     * A null stage counts as not in transit. Example: stages [InTransit, InTransit] return false,
     * while [InTransit, Draft] return true at the second element.
     */
    private boolean hasNonTransitSamples(List<OilSample> oilSamples) {
        boolean hasNonTransitSample = false;
        for (OilSample sample : oilSamples) {
            if (sample instanceof OilSample) {
                ProcessStage status = sample.getProcessStage();
                if (status != ProcessStage.InTransit) {
                    hasNonTransitSample = true;
                    break;
                }
            }
        }
        return hasNonTransitSample;
    }

    /**
     * Builds a sampleAdditionalInfo query from the kit number and the sample ID. It writes the lab
     * comment, recommender and recommendation text into the sample object itself, then asks the
     * Sent fragment to redraw the row at position.
     */
    private void fetchLabComment(OilSample sample, final int position) {
        showLoading();
        String query = "sampleAdditionalInfo?";
        // A kit number of N/A in any letter case counts as absent. Example: kit K1 and ID S9 give
        // sampleAdditionalInfo?sampleKitNo=K1&sampleId=S9. Kit N/A with ID S9 gives
        // sampleAdditionalInfo?sampleId=S9. Kit N/A with no ID leaves the query with no
        // parameters.
        if (!sample.getSampleKitNo().toLowerCase().equalsIgnoreCase("N/A")) {
            query = String.format(query + "sampleKitNo=%s", sample.getSampleKitNo());

            if (sample.getSampleId() != null && !TextUtils.isEmpty(sample.getSampleId())) {
                query = String.format(query + "&sampleId=%s", sample.getSampleId());
            }

        } else if (sample.getSampleId() != null && !TextUtils.isEmpty(sample.getSampleId())) {
            query = String.format(query + "sampleId=%s", sample.getSampleId());
        }

        final PortalGetRequest portalRequest = new PortalGetRequest(
                query,
                ApiVersion.V1);

        NetworkService.getInstance().request(portalRequest, new ResponseListener() {
            @Override
            public void onResponse(ResponseModel response) {
                // The listener relies on the network service handing back a LabCommentResponse for
                // this request type.
                final LabCommentResponse labCommentResponse = (LabCommentResponse) response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (labCommentResponse.getStatus() == ResponseCode.SUCCEED) {
                            // Each of the three fields is taken only if it is non-null, not blank
                            // after trimming and not the literal text null in any case. Otherwise
                            // a fixed placeholder is stored, so a successful reply never leaves a
                            // field empty.
                            if (labCommentResponse.getLabComments() != null && !TextUtils.isEmpty(labCommentResponse.getLabComments().trim()) && !labCommentResponse.getLabComments().toLowerCase().equalsIgnoreCase("null")) {
                                sample.setLabComments(labCommentResponse.getLabComments());
                            } else {
                                RecommendationText.registerDescription("labComment", "No Lab Comment");
                                sample.setLabComments("No Lab Comments");
                            }

                            if (labCommentResponse.getRcmdProvidedByUser() != null && !TextUtils.isEmpty(labCommentResponse.getRcmdProvidedByUser().trim()) && !labCommentResponse.getRcmdProvidedByUser().equalsIgnoreCase("null")) {
                                sample.setRecommendedBy(labCommentResponse.getRcmdProvidedByUser());
                            } else {
                                sample.setRecommendedBy("NONE");
                            }

                            if (labCommentResponse.getRcmdText() != null && !TextUtils.isEmpty(labCommentResponse.getRcmdText().trim()) && !labCommentResponse.getRcmdText().equalsIgnoreCase("null")) {
                                sample.setRecommendationText(labCommentResponse.getRcmdText());
                            } else {
                                sample.setRecommendationText("No Recommendation");
                            }
                        } else {
                            // On any non-success status every field gets a placeholder. The
                            // recommender becomes an empty string here, unlike the NONE used when
                            // a successful reply lacks one.
                            RecommendationText.registerDescription("labComment", "failure");
                            sample.setLabComments("Lab Comments Not Found");
                            sample.setRecommendedBy("");
                            sample.setRecommendationText("No Recommendation");
                        }

                        // Loading is hidden and the row refreshed on both outcomes. The refresh
                        // always targets the Sent fragment at index 0, using the position handed
                        // in by onItemSelectedAt.
                        hideLoading();
                        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                        SubmissionListFragment submittedFragment = (SubmissionListFragment) adapter.fragments.get(0);
                        submittedFragment.refreshList(position);
                    }
                });
            }
        });
    }

    /**
     * With startScanActivity true, a successful save continues into startScanning, which then
     * finds the new list and opens the scanner. A failed reply ends the flow instead.
     */
    private void fetchEngineTypes(final boolean startScanActivity) {
        EngineTypeList list = EngineTypeList.Companion.loadEngineTypeList(this);
        // The cached engine list is reused only when its version equals
        // AppState.equipmentHierarchyVersion. hideLoading still runs because callers such as
        // loadOrgSamples may have shown the indicator.
        if (list != null && list.getVersion() == AppState.equipmentHierarchyVersion) {
            hideLoading();
            return;
        }

        showLoading();
        final EquipmentHierarchyRequest request =
                new EquipmentHierarchyRequest(
                        ApiVersion.V1);

        NetworkService.getInstance().request(request, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Any status other than SUCCEED ends the flow, and only FAILURE shows the
                        // server message. The scan that asked for this fetch is not retried.
                        if (response.getStatus() != ResponseCode.SUCCEED) {
                            if (response.getStatus() == ResponseCode.FAILURE) {
                                Toast.makeText(HomeActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        ((EngineTypeList) response.getData()).save(HomeActivity.this);
                        if (startScanActivity) {
                            startScanning();
                        }
                    }
                });
            }
        });

    }

    /**
     * Both branches end in the same request with code 2, the only code onRequestPermissionsResult
     * handles. The grant result, not this method, decides whether scanning starts.
     */
    private void requestCameraPermission() {
        RecommendationText.registerDescription("HomeActivity", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{android.Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, 2);
            return;
        } else {
            final Activity activity = this;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(activity, permissions, 2);
                }
            };
            ActivityCompat.requestPermissions(this, permissions, 2);
        }
    }

    /**
     * Loads the three cached reference lists and opens ScanKitActivity once the engine list is
     * usable. Refreshes of oil codes and lab locations are only started here. The scanner opens
     * right after those requests are sent, without waiting for their replies.
     */
    private void startScanning() {
        EngineTypeList list = EngineTypeList.Companion.loadEngineTypeList(this);
        OilCodeList oilCodes = OilCodeList.Companion.loadOilCodeList(this);
        LabLocationList labLocations = LabLocationList.Companion.loadLabLocationList(this);

        // An equipmentHierarchyVersion of 0 accepts any cached engine list, while fetchEngineTypes
        // skips its fetch only on an exact version match. When the list is missing or stale,
        // scanning waits for fetchEngineTypes(true), which calls back here after saving.
        if (list == null || (list.getVersion() != AppState.equipmentHierarchyVersion
                && AppState.equipmentHierarchyVersion != 0)) {
            fetchEngineTypes(true);
        } else {
            // Uses the same version rule as engine types. Example: cached oil codes at version 3
            // with AppState.oilCodesVersion 4 trigger fetchOilCodes. With AppState.oilCodesVersion
            // 0 they do not.
            if (oilCodes == null || (oilCodes.getVersion() != AppState.oilCodesVersion
                    && AppState.oilCodesVersion != 0)) {
                fetchOilCodes();
            }

            if (labLocations == null || (labLocations.getVersion() != AppState.labLocationsVersion
                    && AppState.labLocationsVersion != 0)) {
                fetchLabLocations();
            }

            Intent intent = new Intent(HomeActivity.this, ScanKitActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Unlike startScanning, any version mismatch counts here, including an
     * AppState.labLocationsVersion of 0 against a nonzero cached version. A failed reply returns
     * without a message, and nothing is saved.
     */
    private void fetchLabLocations() {
        LabLocationList locationList = LabLocationList.Companion.loadLabLocationList(this);
        // hideLoading runs on the cached path as well, so the indicator shown by an earlier step
        // of loadOrgSamples is cleared either way.
        if (locationList != null && locationList.getVersion() == AppState.labLocationsVersion) {
            hideLoading();
            return;
        }

        showLoading();
        final LabLocationsRequest request =
                new LabLocationsRequest(
                        ApiVersion.V1);

        NetworkService.getInstance().request(request, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (response.getStatus() != ResponseCode.SUCCEED) {
                            return;
                        }
                        ((LabLocationList) response.getData()).save(HomeActivity.this);
                    }
                });
            }
        });

    }

    /**
     * Fetches only when the cached list is missing or its version differs at all from
     * AppState.oilCodesVersion. The request goes out with a null listener, and this method neither
     * shows nor hides the loading indicator.
     */
    private void fetchOilCodes() {
        OilCodeList list = OilCodeList.Companion.loadOilCodeList(this);
        if (list == null || list.getVersion() != AppState.oilCodesVersion) {
            final OilCodesRequest request =
                    new OilCodesRequest(
                            ApiVersion.V1);

            NetworkService.getInstance().request(request, null);
        }

    }

    /**
     * Explains that organization samples become available after a first validated submission. If
     * the switch is still checked, OK unchecks it, which runs the switch listener with false and
     * so calls setOrgSampleMode(false).
     */
    private void showOrgSamplesNotice() {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog_normal);
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = (TextView) dialog.findViewById(R.id.dialog_info);
        textView.setText("Samples from your organization will be available after successful submission and validation of your first sample.");
        Button buttonOk = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                orgToggle.setChecked(false);
            }
        });
        dialog.show();
    }

    /**
     * Requests mySoapSamples with the device key read in onStart. On failure it hides loading,
     * shows the server message and leaves the lists and tab state as they were.
     */
    private void loadOrgSamples() {
        showLoading();
        final SampleListRequest request =
                new SampleListRequest(
                        "mySoapSamples",
                        ApiVersion.V1, deviceKey);

        NetworkService.getInstance().request(request, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getStatus() != ResponseCode.SUCCEED) {
                            hideLoading();
                            Toast.makeText(HomeActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Resets to own-sample mode first, so AppState.draftSamples and
                        // pendingSamples point at the own lists before both fragments redraw.
                        setOrgSampleMode(false);

                        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                        List<Fragment> fragmentList = adapter.fragments;
                        for (Fragment fragment : fragmentList) {
                            SubmissionListFragment listFragment = (SubmissionListFragment) fragment;
                            listFragment.refreshList(-1);
                        }
                        // The success path never hides the loading indicator itself.
                        // fetchEngineTypes calls hideLoading on both its cached and its network
                        // path, so this call must stay in the sequence.
                        fetchEngineTypes(false);
                        fetchOilCodes();
                        fetchLabLocations();
                    }
                });
            }
        });
    }

    /**
     * Yes finishes this activity and No only dismisses the dialog. The dialog is reached from
     * onBackPressed, which does not call super, so back alone never closes the screen.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.dialog_info);
        textView.setText("Do you want to exit from App?");

        dialog.setCanceledOnTouchOutside(false);
        Button buttonOk = (Button) dialog.findViewById(R.id.dialog_Action_yes);

        Button buttonCancel = (Button) dialog.findViewById(R.id.dialog_Action_no);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.finish();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown by openSampleByKit when the server reports the kit as already submitted. Only
     * dismisses, so the home screen stays as it was.
     */
    private void showAlreadySubmittedDialog() {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog_normal);
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = (TextView) dialog.findViewById(R.id.dialog_info);
        textView.setText("The form for this sample has already been submitted. Kindly check the kit number and try again.");
        Button buttonOk = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only samples in the Draft stage reopen, through openSampleByKit. Samples in any other stage
     * do nothing in this callback.
     */
    @Override
    public void onItemSelected(OilSample sample) {
        if (sample.getProcessStage() == ProcessStage.Draft) {
            openSampleByKit(sample.getSampleKitNo());
        }
    }

    /**
     * position passes unchanged to fetchLabComment, which uses it once the reply arrives to
     * refresh that row of the Sent fragment.
     */
    @Override
    public void onItemSelectedAt(OilSample model, int position) {
        fetchLabComment(model, position);
    }

    /**
     * Filters only the list on the current tab. Returning false lets the SearchView also carry out
     * its own default handling of the submit.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        RecommendationText.registerDescription("alex", "query text submitted");
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        List<Fragment> fragmentList = adapter.fragments;
        if (viewPager.getCurrentItem() == 0) {
            ((SubmissionListFragment) fragmentList.get(0)).filterItems(s);
        } else {
            ((SubmissionListFragment) fragmentList.get(1)).filterItems(s);
        }

        return false;
    }

    /**
     * Runs on every text change with the same tab choice as submit. The other tab's list gets no
     * filter call until text changes while it is shown.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        RecommendationText.registerDescription("alex", "query text changed");
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        List<Fragment> fragmentList = adapter.fragments;
        if (viewPager.getCurrentItem() == 0) {
            ((SubmissionListFragment) fragmentList.get(0)).filterItems(s);
        } else {
            ((SubmissionListFragment) fragmentList.get(1)).filterItems(s);
        }

        return false;
    }

    /**
     * Looks up the kit with the stored device key. Unless the server reports it as submitted, this
     * opens SampleIdentifyActivity with the kit as the barcode extra and finishes this screen.
     */
    public void openSampleByKit(final String kitNumber) {
        showLoading();
        // The kit number goes straight into the query. Example: kit ABC123 gives
        // mySoapSample?sampleKitNo=ABC123.
        String formattedQuery = String.format("mySoapSample?sampleKitNo=%s", kitNumber);
        final PortalRequest portalRequest = new PortalRequest(
                formattedQuery,
                PreferenceStore.getInstance().getDeviceKey(getBaseContext()),
                ApiVersion.V1);

        NetworkService.getInstance().request(portalRequest, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DraftSampleResponse sampleResponse = (DraftSampleResponse) response;
                        hideLoading();
                        if (sampleResponse.getStatus() == ResponseCode.SUCCEED) {
                            Intent mainIntent;
                            // A drafted sample moves selectedSample into currentSample and clears
                            // it. It also marks the session as not logged in and as syncing before
                            // the identify screen opens. Other non-submitted statuses open the
                            // same screen and change only isFirstRun.
                            if (sampleResponse.getDraftStatus() == DraftStatus.DRAFTED_SAMPLE) {
                                AppState.isLoggedIn = false;
                                AppState.currentSample = AppState.selectedSample;
                                AppState.isFirstRun = true;
                                AppState.selectedSample = null;
                                mainIntent = new Intent(HomeActivity.this, SampleIdentifyActivity.class);
                                mainIntent.putExtra("barcode", kitNumber);
                                mainIntent.putExtra("showDraft", false);
                                AppState.isSyncing = true;
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            } else if (sampleResponse.getDraftStatus() == DraftStatus.SUBMITTED_SAMPLE) {
                                // The return skips startActivity and finish, so the user stays on
                                // the home screen with the dialog.
                                showAlreadySubmittedDialog();
                                return;
                            } else {
                                mainIntent = new Intent(HomeActivity.this, SampleIdentifyActivity.class);
                                mainIntent.putExtra("barcode", kitNumber);
                                mainIntent.putExtra("showDraft", false);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                AppState.isFirstRun = true;
                            }
                            // Finishing right after the start removes this screen from the back
                            // stack. Coming back to it later creates it again through onCreate.
                            HomeActivity.this.startActivity(mainIntent);
                            finish();
                        } else {
                            // A non-success reply only shows the server message, and no AppState
                            // field is changed.
                            Toast.makeText(HomeActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super is not called, so leaving happens only through Yes in the exit dialog.
        trackAction("HomeActivity - exit app", "HomeActivity");
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState gives the base class nothing to restore. The
        // views and pager fragments are then built fresh by the code below on every creation.
        super.onCreate(null);
        RecommendationText.registerDescription("Crash", "onCreate Called: " + savedInstanceState);
        setContentView(R.layout.drawer_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With camera permission already granted, scanning starts at once. Otherwise the
                // request ends in onRequestPermissionsResult, which starts scanning on a grant.
                if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startScanning();
                } else {
                    requestCameraPermission();
                }
            }
        });

        orgToggle = (Switch) findViewById(R.id.orgToggleSwitch);
        orgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // pendingSamples is whatever the last setOrgSampleMode call assigned, so after
                    // leaving org mode it is ownSubmittedSamples. With nothing in it, the notice is
                    // shown and org mode is not entered. The toggle stays checked until the
                    // notice's OK unchecks it.
                    if (AppState.pendingSamples == null || AppState.pendingSamples.size() <= 0) {
                        searchView.setIconified(true);
                        showOrgSamplesNotice();
                    } else {
                        setOrgSampleMode(true);
                        searchView.setIconified(true);
                    }
                } else {
                    setOrgSampleMode(false);
                    searchView.setIconified(true);
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        Fragment sentFragment = fm.findFragmentByTag("Sent");
        Fragment draftFragment = fm.findFragmentByTag("Draft");
        // setupViewPager runs further down, so at this point the adapter is normally still null
        // and this log entry is skipped.
        if (viewPager.getAdapter() != null) {
            RecommendationText.registerDescription("Crash", "sent: " + sentFragment + " Draft: " + viewPager.getAdapter().toString());
        }

        // The switch listener above and the page listener below both call setIconified on this
        // field, so a switch change before this assignment would reach a null field.
        searchView = (SearchView) toolbar.findViewById(R.id.editTextSearch);
        searchView.setQueryHint("Enter ESN to search sample");
        searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        searchView.setLayoutParams(new Toolbar.LayoutParams(Gravity.RIGHT));

        // The home button is turned into the drawer opener. onOptionsItemSelected handles its
        // click by opening the drawer rather than navigating up.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.home);
        getSupportActionBar().setHomeActionContentDescription("Menu");

        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // One tab is created per adapter page, titled Sent and Draft through getPageTitle, and the
        // tabs and pager then follow each other.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This runs on every scroll frame, not once per page change. position is the leftmost
                // visible page, so 1 means the Draft tab. Each call leaves org mode and records
                // the tab in the launch intent so onStart can reselect it.
                if (position == 1) {
                    searchView.setIconified(true);
                    orgToggle.setChecked(false);
                    setOrgSampleMode(false);
                    getIntent().putExtra("HomeActivityDraftLoad", true);
                } else {
                    searchView.setIconified(true);
                    orgToggle.setChecked(false);
                    setOrgSampleMode(false);
                    getIntent().putExtra("HomeActivityDraftLoad", false);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });


        // Seven titles are added, and the drawer list also gets a header view. Because ListView
        // counts headers in click positions, position 0 is the header and positions 1 to 7 map to
        // these titles in the order added.
        navigationTitles = new ArrayList<>();

        navigationTitles.add(getString(R.string.navigation_item1_title));
        navigationTitles.add(getString(R.string.navigation_item2_title));
        navigationTitles.add(getString(R.string.navigation_item5_title));
        navigationTitles.add(getString(R.string.navigation_item4_title));
        navigationTitles.add(getString(R.string.navigation_item6_title));
        navigationTitles.add(getString(R.string.navigation_item7_title));
        navigationTitles.add(getString(R.string.navigation_item8_title));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        View navigationHeader = getLayoutInflater().inflate(R.layout.navigation_drawer_header, null,
                false);
        navigationHeader.setContentDescription("GoDirect MOBILE APP");
        drawerList.addHeaderView(navigationHeader);
        navigationAdapter = new NavigationAdapter(this, navigationTitles);
        drawerList.setAdapter(navigationAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Position 0, the header, does nothing, and position 1 only closes the drawer.
                // Positions 2 to 7 close it and open their screen, while this activity stays
                // underneath.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        drawerLayout.closeDrawers();
                        break;
                    case 2:
                        drawerLayout.closeDrawers();
                        intent = new Intent(HomeActivity.this, ProfileActivity.class);
                        HomeActivity.this.startActivity(intent);
                        break;
                    case 3:
                        drawerLayout.closeDrawers();
                        intent = new Intent(HomeActivity.this, MyFleetActivity.class);
                        HomeActivity.this.startActivity(intent);
                        break;
                    case 4:
                        drawerLayout.closeDrawers();
                        intent = new Intent(HomeActivity.this, SoapLabsActivity.class);
                        HomeActivity.this.startActivity(intent);
                        break;
                    case 5: //Settings
                        drawerLayout.closeDrawers();
                        intent = new Intent(HomeActivity.this, SettingsActivity.class);
                        HomeActivity.this.startActivity(intent);
                        break;
                    case 6: //Contact Us
                        drawerLayout.closeDrawers();
                        intent = new Intent(HomeActivity.this, ContactUsActivity.class);
                        HomeActivity.this.startActivity(intent);
                        break;
                    case 7: //FAQ
                        drawerLayout.closeDrawers();
                        intent = new Intent(HomeActivity.this, FAQctivity.class);
                        HomeActivity.this.startActivity(intent);
                        break;
                    default:

                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecommendationText.registerDescription("Crash", "onDestroy Called");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home button is handled here, opening the drawer from the start edge.
        // Every other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecommendationText.registerDescription("Crash", "onPause Called");
        // Clearing the query before the listener is detached fires onQueryTextChange with an empty
        // string when text was entered, which resets the current tab's filter. Unchecking the
        // switch, if checked, returns to own samples through its listener.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(null);
        orgToggle.setChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, used by requestCameraPermission, is handled. Any other code is
        // logged and passed to the base class.
        if (requestCode != 2) {
            RecommendationText.registerDescription("HomeActivity", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, which arrives when the request is interrupted, counts as a
        // denial just like an explicit refusal.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            RecommendationText.registerDescription("HomeActivity", "Camera permission granted - initialize the camera source");
            startScanning();
            return;
        }

        RecommendationText.registerDescription("HomeActivity", "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // On denial the dialog's OK finishes this activity, so refusing the camera closes the home
        // screen.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("HomeActivity")
                .setMessage("To function properly, App needs your permission. Go to Settings to allow permission for the Camera.")
                .setPositiveButton("OK", listener)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecommendationText.registerDescription("Crash", "onResume Called");

        // showAnalytics is cleared in the intent at once, so the consent dialog shows once per
        // launch intent rather than on every resume. isConfig decides whether OK also records the
        // fleet event.
        if (getIntent().getBooleanExtra("showAnalytics", false)) {
            getIntent().putExtra("showAnalytics", false);

            if (getIntent().getBooleanExtra("isConfig", false)) {
                showTrackingConsentDialog(true);
            } else {
                showTrackingConsentDialog(false);
            }
        }

        // Reattached on every resume to pair with the removal in onPause, so the clearing done
        // there does not reach the filters later.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        trackScreen("Home Screen");
        RecommendationText.registerDescription("Crash", "onStart Called Context set" + MyApplication.getInstance().getApplicationContext());
        // Profiles are reloaded through MySoapDao only when none are held, so an existing list is
        // not read again on each start.
        if (Profile.Companion.getInstance().getProfiles().isEmpty()) {
            MySoapDao dao = new MySoapDao(getBaseContext());
            dao.reload();
        }

        // The key is read afresh on every start, so a key stored while another screen was open
        // takes effect on returning here. Each start with a key reloads the samples.
        deviceKey = PreferenceStore.getInstance().getDeviceKey(getBaseContext());
        if (!deviceKey.isEmpty() && deviceKey.toCharArray().length > 0) {
            loadOrgSamples();
        }


        // HomeActivityDraftLoad is written by the page listener, so returning after viewing Draft
        // reopens Draft. The tab is set at once, without waiting for loadOrgSamples.
        // setCurrentItem can itself trigger onPageScrolled, which writes the flag again and
        // unchecks the switch.
        if (getIntent().getBooleanExtra("HomeActivityDraftLoad", false)) {
            viewPager.setCurrentItem(1);

        } else {
            viewPager.setCurrentItem(0);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        RecommendationText.registerDescription("Crash", "onStop Called");
    }
}
