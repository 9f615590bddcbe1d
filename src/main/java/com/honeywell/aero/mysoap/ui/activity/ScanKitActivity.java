/*
 * Lets the user identify a sample kit in three ways: scanning its QR code with the back camera,
 * typing its number, or asking the server for a generated number. It then routes to the sample
 * screens based on what the server reports. Scanned and typed numbers are checked against
 * kitNumberRegex and passed to loadSample. loadSample requests the sample and, on the UI thread,
 * opens DraftActivity or SampleIdentifyActivity, or shows an already-submitted dialog, depending
 * on the draft status. When started with the isSession extra, the screen works inside a
 * multi-engine session held in AppState. Leaving it then drops the active ESN from esnList and
 * either asks for another ESN or clears the session and returns home.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.DraftSampleResponse;
import com.honeywell.aero.mysoap.api.DraftStatus;
import com.honeywell.aero.mysoap.api.LegacyKitResponse;
import com.honeywell.aero.mysoap.api.PortalPostRequest;
import com.honeywell.aero.mysoap.api.PortalRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.ui.view.CustomEditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanKitActivity extends BaseActivity {

    /**
     * Built in setupBarcodeDetector, which must run before setupCamera because the camera source
     * is built around this detector.
     */
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Assigned in onCreate before setupBarcodeDetector runs, since both setup methods read it.
     */
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Copied from the kit number field's getRegex in onCreate. Scanned and typed numbers must
     * match it as a whole, because String.matches anchors both ends.
     */
    private String kitNumberRegex = "";
    private String errorMessage = "";
    /**
     * Keeps a burst of detections from starting several lookups or dialogs. It is set by the first
     * detection and cleared when the invalid-kit or already-submitted dialog is dismissed, when a
     * lookup fails, and when the screen comes back (from DraftActivity).
     */
    private boolean scanInProgress = false;
    /**
     * Set in onStart from the isSession extra and never reset. In loadSample it decides whether a
     * drafted sample opens DraftActivity (false) or SampleIdentifyActivity (true).
     */
    private boolean fromSession = false;
    /**
     * Captured from the active engine in onResume and shown in the discarded-sample message.
     */
    private String sessionEsn = "";

    /**
     * Shows the server-generated kit number. OK then opens SampleIdentifyActivity with showDraft
     * false and isFirstRun set, the same way a new, undrafted kit is opened.
     */
    private void showLegacyKitDialog(final String barcode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.legacykit_dialog);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.legacyKitNo)).setText(barcode);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_OK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ScanKitActivity.this, SampleIdentifyActivity.class);
                intent.putExtra("barcode", barcode);
                intent.putExtra("showDraft", false);
                // SINGLE_TOP reuses SampleIdentifyActivity if it is already on top of the task
                // instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AppState.isFirstRun = true;
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Asks the user to pick another ESN from AppState.esnList, with at most one selected. The
     * list must hold no more than five entries, because there are only five checkboxes and get(i)
     * would throw for a sixth. When askConfirmation is false the message is left empty.
     */
    private void showDiscardedSampleDialog(boolean askConfirmation) {
        // Clears the current sample so the next ESN starts without the discarded one.
        AppState.currentSample = null;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.session_message_dialog);
        String message = "";
        if (askConfirmation)
            message = "Your current sample has been discarded for ESN " + sessionEsn + ".Please select an ESN to continue or cancel. ";
        TextView txtView = (TextView) dialog.findViewById(R.id.dialog_info);
        txtView.setText(message);
        // The shown callers have already set activeEngine to null before calling, so for them this
        // removes nothing unless the list holds a null entry.
        AppState.esnList.remove(AppState.activeEngine);
        AppState.activeEngine = null;
        dialog.setCanceledOnTouchOutside(false);

        final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN1));
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN2));
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN3));
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN4));
        checkBoxes.add((CheckBox) dialog.findViewById(R.id.cbESN5));

        // This cast needs esnList to actually be an ArrayList, or a ClassCastException is
        // thrown.
        ArrayList<FleetEngineInfo> list = (ArrayList<FleetEngineInfo>) AppState.esnList;
        // i is declared outside the loop so the loop at 164 carries on from the first unused box.
        // For example, three ESNs fill boxes 0 to 2, and boxes 3 and 4 are hidden.
        int i = 0;
        for (i = 0; i < list.size(); i++) {
            checkBoxes.get(i).setText(list.get(i).getSerialNumber());
            checkBoxes.get(i).setVisibility(View.VISIBLE);
            final int currentIndex = i;
            // Only one ESN can be selected at a time
            checkBoxes.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Unchecking the other boxes fires their listeners with isChecked false. Those
                    // listeners do nothing, so this cannot recurse.
                    if (isChecked) {
                        if (currentIndex == 0) {
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (currentIndex == 1) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (currentIndex == 2) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (currentIndex == 3) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (currentIndex == 4) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                        }
                    }
                }
            });
        }
        for (; i < 5; i++) {
            checkBoxes.get(i).setVisibility(View.GONE);
        }
        // Cancel ends the whole session, with the same reset as backing out with no ESNs left, and
        // returns to HomeActivity with the draft-load extra.
        Button cancleButton = (Button) dialog.findViewById(R.id.dialog_Action_cancel);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppState.isLoggedIn = false;
                AppState.esnList = null;
                AppState.activeEngine = null;
                AppState.activeAircraft = null;
                AppState.onBehalfEmails.clear();
                Intent intent = new Intent(ScanKitActivity.this, HomeActivity.class);
                // CLEAR_TOP brings an existing HomeActivity forward and removes the activities
                // stacked above it in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("HomeActivityDraftLoad", true);
                startActivity(intent);
            }
        });
        Button btnOk = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Boxes were filled in list order, so a checked box at index i selects
                // esnList entry i. If nothing visible is checked, the dialog stays open.
                boolean selectionExists = false;
                for (int i = 0; i < AppState.esnList.size(); i++) {
                    if (checkBoxes.get(i).getVisibility() == View.VISIBLE && checkBoxes.get(i).isChecked()) {
                        AppState.activeEngine = AppState.esnList.get(i);
                        selectionExists = true;
                        break;
                    }
                }
                if (selectionExists)
                    dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * This activity is not finished here. Returning from DraftActivity runs onResume, which clears
     * scanInProgress so scanning can start again.
     */
    private void openDraftSample(String barcode) {
        Intent intent = new Intent(ScanKitActivity.this, DraftActivity.class);
        intent.putExtra("barcode", barcode);
        startActivity(intent);
    }

    /**
     * Requests the sample by kit number and branches on the result. On success, a drafted sample
     * opens DraftActivity outside a session, or SampleIdentifyActivity inside one. A submitted
     * sample shows a dialog, and any other draft status opens SampleIdentifyActivity as a new
     * sample. On failure it shows a toast.
     */
    private void loadSample(final String kitNumber) {
        AppState.isSyncing = false;
        // The kit number goes into the query string exactly as given.
        String urlPath = String.format("mySoapSample?sampleKitNo=%s", kitNumber);
        PortalRequest portalRequest = new PortalRequest(urlPath, PreferenceStore.getInstance().getDeviceKey(getBaseContext()), ApiVersion.V1);
        NetworkService.getInstance().request(portalRequest, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                // The listener's thread is not assumed, so all view and state work is posted to
                // the UI thread.
                ScanKitActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cast relies on the network service returning a DraftSampleResponse
                        // for this request.
                        DraftSampleResponse sampleResponse = (DraftSampleResponse) response;
                        hideLoading();
                        if (sampleResponse.getStatus() == ResponseCode.SUCCEED) {
                            Intent intent = null;
                            if (sampleResponse.getDraftStatus() == DraftStatus.DRAFTED_SAMPLE) {
                                if (!fromSession) {
                                    openDraftSample(kitNumber);
                                } else {
                                    // showDraft is true only when the session's active engine owns
                                    // the selected sample. The comparison ignores case, so an
                                    // engine serial "ab12" matches a sample serial "AB12".
                                    if (AppState.activeEngine.getSerialNumber().equalsIgnoreCase(AppState.selectedSample.getEngineSerialNumber())) {
                                        intent = new Intent(ScanKitActivity.this, SampleIdentifyActivity.class);
                                        intent.putExtra("barcode", kitNumber);
                                        intent.putExtra("showDraft", true);
                                    } else {
                                        intent = new Intent(ScanKitActivity.this, SampleIdentifyActivity.class);
                                        intent.putExtra("barcode", kitNumber);
                                        intent.putExtra("showDraft", false);
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    AppState.isFirstRun = true;
                                    startActivity(intent);
                                    // Finishing removes this screen, so backing out of
                                    // SampleIdentifyActivity does not return to the scanner.
                                    finish();
                                }
                            } else if (sampleResponse.getDraftStatus() == DraftStatus.SUBMITTED_SAMPLE) {
                                showAlreadySubmittedDialog();
                            } else {
                                intent = new Intent(ScanKitActivity.this, SampleIdentifyActivity.class);
                                intent.putExtra("barcode", kitNumber);
                                intent.putExtra("showDraft", false);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                AppState.isFirstRun = true;
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(ScanKitActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            // Clears the gate so the next detection or typed number can retry the
                            // lookup.
                            scanInProgress = false;
                        }

                    }
                });
            }
        });
    }

    /**
     * Reached when a scanned or typed kit already has a submitted form. Scanning stays blocked
     * until OK clears scanInProgress.
     */
    private void showAlreadySubmittedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog_normal);
        dialog.setCanceledOnTouchOutside(false);
        TextView txtView = (TextView) dialog.findViewById(R.id.dialog_info);
        txtView.setText("The form for this sample has already been submitted. Kindly check the kit number and try again.");
        Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                scanInProgress = false;
            }
        });
        dialog.show();
    }

    /**
     * Used by both the scan path and the typed path. The typed path does not set scanInProgress,
     * but OK clears it either way.
     */
    private void showInvalidKitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_box_validation);
        dialog.setCanceledOnTouchOutside(false);
        TextView txtView = (TextView) dialog.findViewById(R.id.dialog_info);
        txtView.setText("We can't recognize this kit number. Kindly check the kit number and try again.");
        Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                scanInProgress = false;
            }
        });
        dialog.show();
    }

    private void setupBarcodeDetector() {
        surfaceView.setZOrderMediaOverlay(true);
        surfaceHolder = surfaceView.getHolder();
        // Only QR codes are decoded; other barcode formats are never reported to the processor.
        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        // A non-operational detector only produces a toast, and the camera is still set up.
        if (!barcodeDetector.isOperational())
            Toast.makeText(getApplicationContext(), "Sorry, Couldn't setup the detector", Toast.LENGTH_LONG).show();

        setupCamera();
    }

    private void setupCamera() {
        // Back camera at 24 fps with autofocus. The preview size is a request, and the camera
        // picks the closest size it supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(24.0f)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1920, 1024)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // The camera starts only if CAMERA permission is already granted; otherwise
                    // the preview stays blank. Start failures are recorded under the "ScanKit" tag
                    // instead of crashing.
                    if (ContextCompat.checkSelfPermission(ScanKitActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        cameraSource.start(surfaceView.getHolder());
                } catch (Exception ex) {
                    RecommendationText.registerDescription("ScanKit", ex.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here frees the camera while the surface is gone. surfaceCreated starts
                // it again when the surface returns.
                cameraSource.stop();
            }
        });

        // receiveDetections runs off the UI thread, once per processed frame, so each branch posts
        // its work to the UI thread before touching scanInProgress or showing UI.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                String qrCode = "";
                // Only the first detected code is used when a frame contains several.
                if (barcodes.size() > 0) {
                    // The kit number is taken from the "ksn" query parameter, or the raw value if there is none
                    if (Uri.parse(barcodes.valueAt(0).displayValue).getQueryParameter("ksn") == null) {
                        qrCode = barcodes.valueAt(0).displayValue;
                    } else {
                        qrCode = Uri.parse(barcodes.valueAt(0).displayValue).getQueryParameter("ksn");
                    }
                    final String finalQrCode = qrCode;
                    if (qrCode.matches(kitNumberRegex)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Many frames can report the same code before the user reacts. The
                                // first one sets scanInProgress and starts the lookup, and later
                                // ones do nothing until a dialog, a failed lookup or onResume
                                // clears it.
                                synchronized (ScanKitActivity.class) {
                                    if (!scanInProgress) {
                                        scanInProgress = true;
                                        trackAction("ScanKit - Scanner Used", "ScanKit");
                                        loadSample(finalQrCode);
                                    }
                                }

                            }
                        });
                    } else {
                        // A non-matching code is gated by the same flag, so one dialog appears for
                        // a burst of frames rather than one per frame.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (ScanKitActivity.class) {
                                    if (!scanInProgress) {
                                        scanInProgress = true;
                                        showInvalidKitDialog();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Asks the server to generate a kit number and shows it in the legacy kit dialog. The loading
     * indicator is shown by the No QR Code button and hidden here on both success and failure.
     */
    private void requestSystemGeneratedKit() {
        AppState.isSyncing = false;
        PortalPostRequest legacyKitPostRequest = new PortalPostRequest("systemGeneratedKitNo", ApiVersion.V1);
        NetworkService.getInstance().request(legacyKitPostRequest, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                ScanKitActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LegacyKitResponse legacyKitResponse = (LegacyKitResponse) response;
                        hideLoading();
                        if (legacyKitResponse.getStatus() == ResponseCode.SUCCEED) {
                            hideLoading();
                            showLegacyKitDialog(legacyKitResponse.getKitNo());
                        } else {
                            Toast.makeText(ScanKitActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Inside a session, back drops the active ESN. If other ESNs remain, it clears the typed kit
     * number and asks for the next ESN; if none remain, it clears the session and goes home.
     * Outside a session it simply closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (AppState.isLoggedIn) {
            // When isLoggedIn is true, esnList must be non-null.
            AppState.esnList.remove(AppState.activeEngine);
            AppState.activeEngine = null;
            if (AppState.esnList.size() > 0) {
                CustomEditText editView = (CustomEditText) ScanKitActivity.this.findViewById(R.id.editKitNumber);
                // Clearing the field keeps the previous engine's kit number from being submitted
                // for the next ESN.
                editView.setText("");
                showDiscardedSampleDialog(true);
            } else {
                AppState.isLoggedIn = false;
                AppState.esnList = null;
                AppState.activeEngine = null;
                AppState.activeAircraft = null;
                AppState.onBehalfEmails.clear();
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("HomeActivityDraftLoad", true);
                startActivity(intent);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_kit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The Up arrow is handled in onOptionsItemSelected, which mirrors onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
        getSupportActionBar().setTitle("Scan Kit QR Code");
        surfaceView = (SurfaceView) findViewById(R.id.cameraView);
        // Must follow the surfaceView lookup above, because detector and camera setup both read
        // it.
        setupBarcodeDetector();


        final CustomEditText kitNumberEditText = (CustomEditText) findViewById(R.id.editKitNumber);

        kitNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Live feedback only: empty text gets no error. The pattern allows a letter
                // followed by 5 to 10 letters or digits, so "A12345" passes and "123456" is
                // flagged. This check does not gate submission; the button checks kitNumberRegex.
                if (!TextUtils.isEmpty(s.toString())) {
                    Pattern patt = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{5,10}$");
                    Matcher matcher = patt.matcher(s.toString());
                    if (!matcher.matches()) {
                        EditText kitNumberEditText = findEditText(R.id.editKitNumber);
                        kitNumberEditText.setError("Characters other than [A-Z],[a-z],[0-9] are not allowed. First character should always be an alphabet.Min Length: 6 and Max Length: 11");
                    }
                }
            }

        });
        final ImageButton kitNumberButton = (ImageButton) findViewById(R.id.btnKitNumber);
        // Both regex and error message come from the custom field, so the scan and submit checks
        // follow whatever the field is configured with.
        kitNumberRegex = kitNumberEditText.getRegex();
        errorMessage = kitNumberEditText.getErrorMessage();
        kitNumberButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed path is not gated by scanInProgress, so it can start a lookup while a
                // scan-driven one is still pending.
                String enteredKitNumber = kitNumberEditText.getText().toString();
                if (enteredKitNumber.toString().equals("")) {
                    Toast.makeText(ScanKitActivity.this, "Please enter the kit number.", Toast.LENGTH_SHORT).show();
                } else if (!enteredKitNumber.toString().matches(kitNumberRegex)) {
                    showInvalidKitDialog();
                } else {
                    trackAction("ScanKit - Kit Number Typed", "ScanKit");
                    loadSample(enteredKitNumber);
                }
            }
        });
        trackScreen("ScanKit");

        Button btnNoQRCode = (Button) findViewById(R.id.btnNoQRCode);
        btnNoQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The indicator is hidden in requestSystemGeneratedKit's response handler or in
                // onStop.
                showLoading();
                requestSystemGeneratedKit();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate did not reach setupCamera. Stop comes before release so the camera is
        // no longer running when it is freed.
        if (cameraSource != null) {
            cameraSource.stop();
            cameraSource.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Same session handling as onBackPressed, but it leaves the kit number field as is. When
        // the last ESN is dropped, it also clears the session token and all shipping fields.
        if (id == android.R.id.home) {
            if (AppState.isLoggedIn) {
                AppState.esnList.remove(AppState.activeEngine);
                AppState.activeEngine = null;
                if (AppState.esnList.size() > 0) {
                    showDiscardedSampleDialog(true);
                } else {
                    AppState.isLoggedIn = false;
                    AppState.esnList = null;
                    AppState.activeEngine = null;
                    AppState.activeAircraft = null;
                    AppState.onBehalfEmails.clear();
                    AppState.sessionToken = "";
                    AppState.shippingAddress1 = "";
                    AppState.shippingAddress2 = "";
                    AppState.shippingCity = "";
                    AppState.shippingCompany = "";
                    AppState.shippingCountry = "";
                    AppState.shippingPostalCode = "";
                    AppState.shippingState = "";
                    Intent intent;
                    intent = new Intent(this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("HomeActivityDraftLoad", true);
                    startActivity(intent);
                }
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen, such as DraftActivity, re-enables scanning.
        scanInProgress = false;
        // The active engine is null while the pick-the-next-ESN dialog is open.
        if (AppState.isLoggedIn && AppState.activeEngine != null) {
            sessionEsn = AppState.activeEngine.getSerialNumber();
            Toast.makeText(getApplicationContext(), "Enter or scan kit no for " + sessionEsn, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        // onStart runs before onResume, so isLoggedIn is already set when onResume checks it on
        // first display.
        super.onStart();
        if (getIntent().getBooleanExtra("isSession", false)) {
            fromSession = true;
            AppState.isLoggedIn = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides any loading indicator left over from a request still pending when the screen is
        // left.
        hideLoading();
    }
}
