/*
 * Drives the form for one engine oil sample: onCreate calls initFormFields to fill the widgets
 * from AppState.currentSample and AppState.engineDetails, and copyFormToSample writes them back
 * before saving, submitting or going back. Submitting runs validateForm and then submitSample,
 * which may first fetch and cache the lab locations. Saving runs validateInputs and then
 * saveDraft, whose success starts a chain of single image uploads (uploadNextImage, uploadImage,
 * markImageUploaded) that shares uploadIndex, pendingImages, uploadCancelled and uploadDialog.
 * When the uploads finish, a session with pending engines in AppState.esnList moves on to an
 * engine picked in showSessionDialog; otherwise the draft saved dialog leads home. A filter hours
 * calculator compares the entered TSN or TSO with the previous values and offers the difference as
 * the filter hours, through checkEngineHoursChange in TSN mode or buildFilterResult and the shared
 * RecommendationState in TSO mode.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.api.ImageDownloadResponse;
import com.honeywell.aero.mysoap.api.ImageUploadRequest;
import com.honeywell.aero.mysoap.api.LabLocationsRequest;
import com.honeywell.aero.mysoap.api.PortalDefaultMethodRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.api.SampleSubmitRequest;
import com.honeywell.aero.mysoap.api.SaveAndSubmitResponse;
import com.honeywell.aero.mysoap.api.SubmitMode;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RecommendationState;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.LabLocationList;
import com.honeywell.aero.mysoap.model.OilCode;
import com.honeywell.aero.mysoap.model.OilCodeList;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.SampleKitInclude;
import com.honeywell.aero.mysoap.model.SampleType;
import com.honeywell.aero.mysoap.ui.adapter.DebrisImageAdapter;
import com.honeywell.aero.mysoap.ui.adapter.DropDownAdapter;
import com.honeywell.aero.mysoap.ui.list.SampleDatePickerFragment;
import com.honeywell.aero.mysoap.ui.view.CustomFontButton;
import com.honeywell.aero.mysoap.ui.view.CustomRadioButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The details step of the sample flow. It edits AppState.currentSample, saves it as a draft
 * together with its debris images, or validates it and moves on to SampleResultActivity. All form
 * state is read from and written back to the static AppState fields.
 */
public class SampleDetailsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        DebrisImageAdapter.OnDebrisActionListener, SampleDatePickerFragment.DateSelectListener {

    private RadioGroup sampleTypeGroup;
    private Dialog uploadDialog;
    /**
     * The images of one upload run. saveDraft fills it with the attachments whose status is
     * ATTACHED, and uploadIndex points into it. showUploadDialog has exactly four rows, which
     * matches the attach limit of four enforced by attachClickListener.
     */
    private List<Attachment> pendingImages;
    private String sampleLabel = "";
    /**
     * Baseline TSN from the engine details, loaded in initFormFields. It feeds the range checks in
     * validateForm and the filter hours calculators, and it stays 0 when the engine details are
     * missing.
     */
    private double previousTsn = 0.00f;
    /**
     * Baseline TSO, loaded and used the same way as previousTsn. buildFilterResult compares
     * against it only when both this value and the entered TSO are above 0.
     */
    private double previousTso = 0.00f;
    /**
     * Set only by the oil spinner's selection listener. validateForm treats null the same as the
     * code -1 placeholder, and copyFormToSample stores it as the sample's oil code.
     */
    private OilCode selectedOilBrand = null;
    /**
     * True only when the engine details report TSO as applicable. It selects the TSO branch of
     * validateForm, buildFilterResult instead of calculateFilterHoursTsn, and it travels to
     * SampleResultActivity as the "useTSO" extra.
     */
    private boolean useTso = false;
    private TextInputLayout tsoLayout;
    private TextInputLayout tsnLayout;
    /**
     * Mirrors whether the comments box is visible. copyFormToSample stores the comments text only
     * while this is true, so collapsing the box keeps the comments already stored in the sample.
     */
    private boolean camExpanded = false;
    /**
     * Position in pendingImages of the image being sent. showUploadDialog resets it to 0, and
     * uploadImage advances it only after a successful response, so after a failure it still points
     * at the failed image.
     */
    private int uploadIndex = 0;
    /**
     * Captured from the sample in onCreate. showSessionDialog clears AppState.currentSample before
     * it builds its message, so the serial number has to be read from this copy.
     */
    private String esn = "";
    /**
     * Once set, uploadImage sends nothing more and uploadNextImage ends the upload run.
     * showUploadDialog clears it.
     */
    private boolean uploadCancelled = false;
    private EditText camEditText;
    private TextInputLayout camLayout;
    private Button camToggleButton;
    private ScrollView scrollView;
    private String sampleKitId;
    /**
     * Assigned in initFormFields, which onCreate calls before it makes the field non-focusable and
     * attaches the date picker click handler.
     */
    private EditText dateEdit;

    /**
     * Request code for capturing a debris image with the camera.
     */
    private final int cameraRequestCode = 1001;

    /**
     * Shared by the upload dialog's single button; the button's tag selects the action.
     * showUploadDialog and markImageUploaded tag it "Cancel", and showUploadFailed retags it "Try
     * Again".
     */
    private final View.OnClickListener retryOrCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getTag() returns the String set by setTag, so equals compares the text of the tag. A
            // button without a tag would throw here, which is why each dialog state sets one.
            if (((Button) view).getTag().equals("Cancel")) {
                cancelImageUpload();
            } else {
                // This is the retry path. The failure did not advance uploadIndex, so
                // markImageUploaded restores the dialog's text, progress and button to the Cancel
                // state, and uploadNextImage then sends pendingImages.get(uploadIndex), the same
                // image again.
                markImageUploaded();
                uploadNextImage();
            }
        }
    };

    /**
     * Attaches a debris image. It enforces the four image limit first, then either launches the
     * capture screen or asks for the camera permission; onRequestPermissionsResult launches the
     * capture screen once the permission is granted.
     */
    private final View.OnClickListener attachClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The count includes every attachment of the sample, uploaded or downloaded ones as
            // well as new ones, so the limit holds for the whole sample and not just one save.
            if (AppState.currentSample.getAttachments().size() >= 4) {
                Toast.makeText(SampleDetailsActivity.this, "Only four images can be attached with the sample", Toast.LENGTH_SHORT).show();
            } else if (ActivityCompat.checkSelfPermission(SampleDetailsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(SampleDetailsActivity.this, CaptureDebrisImageActivity.class);
                // The request code lets onActivityResult recognise a finished capture and refresh
                // the image list.
                startActivityForResult(intent, cameraRequestCode);
            } else {
                requestCameraPermission();
            }
        }
    };


    /**
     * Builds the progress dialog for a new upload run and must run before the first
     * uploadNextImage call, because it resets uploadIndex and uploadCancelled. pendingImages must
     * hold one to four entries: zero would divide by zero in the progress calculation, and more
     * than four would index past the four rows.
     */
    private void showUploadDialog() {
        uploadDialog = new Dialog(SampleDetailsActivity.this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.uploading_images_dialog);

        TextView textImage1 = (TextView) uploadDialog.findViewById(R.id.textImage1);
        TextView textImage2 = (TextView) uploadDialog.findViewById(R.id.textImage2);
        TextView textImage3 = (TextView) uploadDialog.findViewById(R.id.textImage3);
        TextView textImage4 = (TextView) uploadDialog.findViewById(R.id.textImage4);
        TextView[] labels = {textImage1, textImage2, textImage3, textImage4};

        ImageView image1 = (ImageView) uploadDialog.findViewById(R.id.imageView1);
        ImageView image2 = (ImageView) uploadDialog.findViewById(R.id.imageView2);
        ImageView image3 = (ImageView) uploadDialog.findViewById(R.id.imageView3);
        ImageView image4 = (ImageView) uploadDialog.findViewById(R.id.imageView4);
        ImageView[] imageViews = {image1, image2, image3, image4};

        // Each pending image fills one row with its file name and a hidden status icon. When the
        // loop ends, index equals pendingImages.size(), which is where the row hiding below
        // starts.
        int index = 0;
        for (int j = 0; j < pendingImages.size(); ++j) {
            labels[j].setText(pendingImages.get(j).getFileName());
            labels[j].setVisibility(View.VISIBLE);
            imageViews[j].setVisibility(View.GONE);
            ++index;
        }

        // Hides the rows that are not used. For example, with two images, rows 0 and 1 show names
        // and rows 2 and 3 are hidden.
        for (int i = index; i < labels.length; ++i) {
            labels[i].setVisibility(View.GONE);
            imageViews[i].setVisibility(View.GONE);
        }


        TextView detailMessage = (TextView) uploadDialog.findViewById(R.id.detailMessage);
        detailMessage.setText("Please wait, your sample will be saved after the images have been uploaded.");


        uploadDialog.setCanceledOnTouchOutside(false);
        Button cancelButton = (Button) uploadDialog.findViewById(R.id.cancelImagesUpload);
        cancelButton.setTag("Cancel");
        cancelButton.setOnClickListener(retryOrCancelListener);

        // Resetting here means each save starts at the first image and is not blocked by a cancel
        // from an earlier run.
        uploadIndex = 0;
        uploadCancelled = false;
        // Shows the number of the image in flight, starting at 1. With three images the dialog
        // opens on "Uploading Images  1/3".
        String text = String.format("Uploading Images  %s/%s", uploadIndex + 1, pendingImages.size());
        TextView message = (TextView) uploadDialog.findViewById(R.id.txtImagesUpload);
        message.setText(text);

        int max = pendingImages.size();
        ProgressBar progressBar = (ProgressBar) uploadDialog.findViewById(R.id.uploadStatus);
        // Integer arithmetic on completed images; at the start uploadIndex is 0, so the bar opens
        // at 0 whatever the count.
        progressBar.setProgress(uploadIndex * 100 / max);

        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The spin repeats forever, at 700 ms per turn. The spinner
        // marks the image in flight.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(700L);

        // Only the first row starts with the spinner. markImageUploaded moves it to the next row
        // after each success.
        imageViews[0].setVisibility(View.VISIBLE);
        imageViews[0].startAnimation(rotateAnimation);

        uploadDialog.show();
    }


    /**
     * Updates the dialog after the image at uploadIndex has finished. uploadImage calls it before
     * incrementing uploadIndex, so here the index still names the finished image. With three
     * images, after the first success row 0 shows the success icon, row 1 spins, the text reads
     * "1/3" and the bar is at 1*100/3 = 33.
     */
    private void markImageUploaded() {
        ImageView image1 = (ImageView) uploadDialog.findViewById(R.id.imageView1);
        ImageView image2 = (ImageView) uploadDialog.findViewById(R.id.imageView2);
        ImageView image3 = (ImageView) uploadDialog.findViewById(R.id.imageView3);
        ImageView image4 = (ImageView) uploadDialog.findViewById(R.id.imageView4);
        ImageView[] imageViews = {image1, image2, image3, image4};

        int max = pendingImages.size();
        // The label counts finished images here, because uploadIndex has not been advanced yet.
        String text = String.format("Uploading Images  %s/%s", uploadIndex + 1, max);

        // Clearing the animation stops the spinner that startAnimation set on this row before the
        // success icon replaces it.
        imageViews[uploadIndex].setAnimation(null);
        imageViews[uploadIndex].setImageResource(R.mipmap.success);
        imageViews[uploadIndex].setVisibility(View.VISIBLE);

        // Same as uploadIndex + 1 < size: after the last image there is no next row to animate.
        if (uploadIndex + 1 <= pendingImages.size() - 1) {
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(700L);

            imageViews[uploadIndex + 1].setVisibility(View.VISIBLE);
            imageViews[uploadIndex + 1].startAnimation(rotateAnimation);
        }

        TextView message = (TextView) uploadDialog.findViewById(R.id.txtImagesUpload);
        message.setText(text);

        ProgressBar progressBar = (ProgressBar) uploadDialog.findViewById(R.id.uploadStatus);
        TextView detailMessage = (TextView) uploadDialog.findViewById(R.id.detailMessage);
        detailMessage.setText("Please wait, your sample will be saved after the images have been uploaded.");
        // Progress counts the finished image. After the last of three it reaches 3*100/3 = 100.
        progressBar.setProgress((uploadIndex + 1) * 100 / max);

        // Puts the button back into its Cancel state, which matters when this runs from the Try
        // Again path after showUploadFailed changed it.
        Button cancelButton = (Button) uploadDialog.findViewById(R.id.cancelImagesUpload);
        cancelButton.setText("Cancel");
        cancelButton.setTag("Cancel");
    }

    /**
     * Switches the dialog to its failure state for the image at uploadIndex. It shows a warning
     * icon on that row, sets the progress to the images completed before it (a failure on the
     * second of three gives 1*100/3 = 33), and retags the button so retryOrCancelListener retries.
     */
    private void showUploadFailed() {
        ImageView image1 = (ImageView) uploadDialog.findViewById(R.id.imageView1);
        ImageView image2 = (ImageView) uploadDialog.findViewById(R.id.imageView2);
        ImageView image3 = (ImageView) uploadDialog.findViewById(R.id.imageView3);
        ImageView image4 = (ImageView) uploadDialog.findViewById(R.id.imageView4);
        ImageView[] imageViews = {image1, image2, image3, image4};

        int max = pendingImages.size();
        String text = "Upload image failed";

        TextView message = (TextView) uploadDialog.findViewById(R.id.txtImagesUpload);
        message.setText(text);

        TextView detailMessage = (TextView) uploadDialog.findViewById(R.id.detailMessage);
        // The message says the sample was saved because uploads only start after saveDraft has had
        // a successful save response.
        detailMessage.setText("Your sample has been saved successfully.But, image upload has failed.Please try agin to upload.");

        ProgressBar progressBar = (ProgressBar) uploadDialog.findViewById(R.id.uploadStatus);
        progressBar.setProgress(uploadIndex * 100 / max);


        imageViews[uploadIndex].setAnimation(null);
        imageViews[uploadIndex].setImageResource(R.mipmap.warning);
        imageViews[uploadIndex].setVisibility(View.VISIBLE);

        Button cancelButton = (Button) uploadDialog.findViewById(R.id.cancelImagesUpload);
        cancelButton.setText("Try Again");
        cancelButton.setTag("Try Again");
        // Sets the same listener again; the new tag is what switches it from cancelling to
        // retrying.
        cancelButton.setOnClickListener(retryOrCancelListener);
    }

    /**
     * Displays a dialog after saving a sample. The user must select OK to
     * return to the main screen.
     */
    private void showDraftSavedDialog() {
        final Dialog dialog = new Dialog(SampleDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setVisibility(View.GONE);
        ImageView imgSuccess = (ImageView) dialog.findViewById(R.id.imgSuccess);
        imgSuccess.setImageResource(R.mipmap.warning);

        TextView dlgHeader = (TextView) dialog.findViewById(R.id.dialog_info);
        dlgHeader.setText("Your draft has been saved. Please note that your sample has not been submitted. Complete the draft to submit the form.");
        dlgHeader.setTextColor(Color.parseColor("#545454"));

        Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent homeIntent = new Intent(SampleDetailsActivity.this, HomeActivity.class);
                // With HomeActivity already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
                // activities above it, including this one, instead of stacking a new home screen.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("HomeActivityDraftLoad", true);
                startActivity(homeIntent);
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Rebuilds the image grid from the sample's current attachments. initFormFields only creates
     * the adapter when attachments already exist, so the first capture on an empty sample goes
     * through setupAttachedImages instead.
     */
    private void refreshAttachedImages() {
        RecyclerView list = (RecyclerView) findViewById(R.id.attachedDebrisImagesList);
        DebrisImageAdapter adapter = (DebrisImageAdapter) list.getAdapter();
        if (adapter == null) {
            setupAttachedImages(AppState.currentSample.getAttachments());
        } else {
            adapter.setDebrisImages(AppState.currentSample.getAttachments());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the requesting of the camera permission.
     */
    private void requestCameraPermission() {
        RecommendationText.registerDescription("detasils", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Request code 2 is the value that onRequestPermissionsResult checks to recognise this
            // request.
            ActivityCompat.requestPermissions(this, permissions, 2);
            return;
        }

        ActivityCompat.requestPermissions(this, permissions, 2);
    }

    /**
     * TSN mode check of the entered hours against previousTsn. It picks one of four message cases
     * for showHoursSuggestion: 1 for an increase of up to 1000, 2 for a decrease, 3 for equal
     * values, and 4, the default, for an increase above 1000. With previousTsn 500, an entry of
     * 1200 gives case 1 with 700 hours, and 1600 gives case 4 because the difference is 1100.
     */
    private void checkEngineHoursChange(double currentTsn) {
        // Clearing the flag stops the filter hours field from running the calculator again each
        // time it gains focus; see its focus listener in initFormFields.
        AppState.isFirstRun = false;
        int suggestionCase = 4;
        if (currentTsn > previousTsn) {
            if ((currentTsn - previousTsn) <= 1000) {
                suggestionCase = 1;
            }
        } else if (Double.compare(currentTsn, previousTsn) == 0) {
            suggestionCase = 3;
        } else if (currentTsn < previousTsn) {
            suggestionCase = 2;
        } else {
            return;
        }
        showHoursSuggestion(currentTsn, suggestionCase);
    }

    /**
     * Shows the TSN comparison and its message for the case chosen by checkEngineHoursChange. OK
     * in case 1 writes the difference into the filter hours field; in the other cases it sends
     * focus to TSN so the user can correct it. Cancel leaves the values and focuses the filter
     * hours field.
     */
    private void showHoursSuggestion(double currentTsn, int suggestionCase) {
        final Dialog dialog = new Dialog(SampleDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.filter_hours_suggestion);
        dialog.setCanceledOnTouchOutside(false);
        // The raw difference, formatted by Java's double to string conversion: 1200 - 500 shows as
        // "700.0" in the message and, if accepted, in the field.
        double filterHours = currentTsn - previousTsn;
        // The view with the id textPreviousValue receives the current TSN and textCurrentValue the
        // previous one; showFilterSuggestion fills the same two views in the same way, next to
        // titles it sets itself.
        TextView txtCurrentTsn = (TextView) dialog.findViewById(R.id.textPreviousValue);
        txtCurrentTsn.setText(currentTsn + "");

        TextView txtPreviousTsn = (TextView) dialog.findViewById(R.id.textCurrentValue);
        txtPreviousTsn.setText(previousTsn + "");

        if (suggestionCase == 1) {
            TextView txtMsg = (TextView) dialog.findViewById(R.id.textMsg);
            txtMsg.setText("Based on the previous filter sent, it looks like there are " + filterHours + " hours on this filter. Is this correct?");
        } else if (suggestionCase == 2) {
            TextView txtMsg = (TextView) dialog.findViewById(R.id.textMsg);
            txtMsg.setText("Your current engine hours are lower than the previous engine hours . Do you wish to change current engine hours  ?");
        } else if (suggestionCase == 3) {
            TextView txtMsg = (TextView) dialog.findViewById(R.id.textMsg);
            txtMsg.setText("The current and previous engine hours are equal. Do you wish to change current engine hours ?");
        } else {
            TextView txtMsg = (TextView) dialog.findViewById(R.id.textMsg);
            txtMsg.setText("The difference between your previous and current engine hours cannot be more than 1000 hours. Do you wish to change current engine hours ?");
        }

        final Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        final Button cancelButton = (Button) dialog.findViewById(R.id.dialog_Action_cancel);
        // The filter hours field that both buttons act on; captured here so the listeners can
        // reach it after the dialog closes.
        final EditText editText = findEditText(R.id.editEngineHoursFilter);

        // The layout's cancel button is made visible for this dialog, so both choices are offered.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAction("Sample - Details - IGNORE", "Sample - Details");
                dialog.dismiss();
                editText.setFocusable(true);
                editText.setEnabled(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAction("Sample - Details - USE SUGGESTED", "Sample - Details");
                // The suggestion is written back only for case 1. Cases 2 to 4 mean the TSN itself
                // needs another look.
                if (suggestionCase == 1) {
                    editText.setText(filterHours + "");
                } else {
                    EditText editText = findEditText(R.id.editTSN);
                    editText.requestFocus();
                }
                dialog.dismiss();

            }
        });


        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Routes the RecommendationState filled by buildFilterResult. Statuses 5, 6, 7 and 8 get a
     * message with only OK; statuses -1, 1, 2 and 3 get the suggestion dialog with both choices.
     * Any other status shows nothing.
     */
    private void handleFilterResult(RecommendationState rs) {
        AppState.isFirstRun = false;
        if (rs.getStatus() == 6 || rs.getStatus() == 5 || rs.getStatus() == 7 || rs.getStatus() == 8) {
            showFilterMessage(rs);
        } else if (rs.getStatus() == -1 || rs.getStatus() == 1 || rs.getStatus() == 2 || rs.getStatus() == 3) {
            showFilterSuggestion(rs);
        }
    }

    /**
     * Creates the grid adapter for the attachments, with three columns on tablets and one on
     * phones. The activity is passed as the listener, so the adapter's delete, download and open
     * actions call confirmImageDelete, onDownloadRequested and onImageOpened here.
     */
    private void setupAttachedImages(List<Attachment> devices) {
        DebrisImageAdapter adapter = new DebrisImageAdapter(this, devices, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.attachedDebrisImagesList);
        GridLayoutManager gridLayoutManager = null;
        if (isTablet(this)) {
            gridLayoutManager = new GridLayoutManager(this, 3);

        } else {
            gridLayoutManager = new GridLayoutManager(this, 1);
        }
        list.setLayoutManager(gridLayoutManager);
        list.setAdapter(adapter);
    }

    /**
     * Full check before submitting. Each failed rule shows a toast, usually scrolls to and focuses
     * the field, and returns false at once, so only the first problem found is reported. The order
     * is: hours, maintenance note, numeric masks, CSN, filter hours, oil brand, kit includes,
     * debris sump, operational problems, and finally validateInputs.
     */
    private boolean validateForm(boolean isSaving) {
        // Empty fields count as 0 in the range comparisons below, and so does text that is not a
        // number, such as ".", which the mask checks reject before any comparison.
        double tsn = Double.parseDouble(!findEditText(R.id.editTSN).getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") ? "0" : findEditText(R.id.editTSN).getText().toString());
        double tso = Double.parseDouble(!findEditText(R.id.editTSO).getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") ? "0" : findEditText(R.id.editTSO).getText().toString());

        TextInputLayout debris = (TextInputLayout) findViewById(R.id.textContainerDebris);
        TextInputLayout container = (TextInputLayout) findViewById(R.id.textContainer);
        TextInputLayout layout_TSO = (TextInputLayout) findViewById(R.id.layout_TSO);
        TextInputLayout layout_TSN = (TextInputLayout) findViewById(R.id.layout_TSN);
        TextInputLayout layout_CSN = (TextInputLayout) findViewById(R.id.layout_CSN);
        TextInputLayout layout_engineHoursFilter = (TextInputLayout) findViewById(R.id.layout_editEngineHoursFilter);


        // In TSO mode both hour fields are optional on their own, but at least one is required,
        // and only TSO is range checked against the previous record.
        if (useTso) {
            // Returns false only for a non-empty field that fails the mask; validateNumericField
            // has already put the error on the field.
            if (!((findEditText(R.id.editTSO).getText().toString() == null || TextUtils.isEmpty(findEditText(R.id.editTSO).getText().toString())) || validateNumericField(findEditText(R.id.editTSO)))) {
                return false;
            }

            if (!((findEditText(R.id.editTSN).getText().toString() == null || TextUtils.isEmpty(findEditText(R.id.editTSN).getText().toString())) || validateNumericField(findEditText(R.id.editTSN)))) {
                return false;
            }
            if (findEditText(R.id.editTSN).getText().toString().isEmpty() && findEditText(R.id.editTSO).getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter valid TSN or TSO.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSO.getTop());
                findEditText(R.id.editTSO).requestFocus();
                return false;

            } else if (findEditText(R.id.editTSO).getText().toString() != null && !TextUtils.isEmpty(findEditText(R.id.editTSO).getText().toString()) && isAllZeros(findEditText(R.id.editTSO).getText().toString())) {
                Toast.makeText(this, "TSO can't be 0.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSO.getTop());
                findEditText(R.id.editTSO).requestFocus();
                return false;
            } else if (findEditText(R.id.editTSO).getText().toString().equalsIgnoreCase("0") || findEditText(R.id.editTSO).getText().toString().equalsIgnoreCase("0.0")) {
                Toast.makeText(this, "TSO can't be 0.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSO.getTop());
                findEditText(R.id.editTSO).requestFocus();
                return false;
            } else if (findEditText(R.id.editTSN).getText().toString() != null && !TextUtils.isEmpty(findEditText(R.id.editTSN).getText().toString()) && isAllZeros(findEditText(R.id.editTSN).getText().toString())) {
                Toast.makeText(this, "TSN can't be 0.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSN.getTop());
                findEditText(R.id.editTSN).requestFocus();
                return false;
            } else if (findEditText(R.id.editTSN).getText().toString().equalsIgnoreCase("0") || findEditText(R.id.editTSN).getText().toString().equalsIgnoreCase("0.0")) {
                Toast.makeText(this, "TSN can't be 0.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSN.getTop());
                findEditText(R.id.editTSN).requestFocus();
                return false;
            } else if (tso < previousTso) {
                Toast.makeText(this, "Your current TSO is lower than the previous TSO.", Toast.LENGTH_SHORT).show();
                findEditText(R.id.editTSO).requestFocus();
                return false;
            } else if ((tso - previousTso) > 1000) {
                Toast.makeText(this, "The difference between your previous and current TSO cannot be more than 1000 hours.", Toast.LENGTH_SHORT).show();
                EditText filterHoursField = (EditText) findViewById(R.id.editEngineHoursFilter);
                filterHoursField.setText("");
                findEditText(R.id.editTSO).requestFocus();
                return false;

            }
        } else {
            // In TSN mode, TSN is required and is the value compared against the previous record.
            if (!((findEditText(R.id.editTSN).getText().toString() == null || TextUtils.isEmpty(findEditText(R.id.editTSN).getText().toString())) || validateNumericField(findEditText(R.id.editTSN)))) {
                return false;
            }
            if (findEditText(R.id.editTSN).getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter valid TSN.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSN.getTop());
                findEditText(R.id.editTSN).requestFocus();
                return false;
            } else if (findEditText(R.id.editTSN).getText().toString().equalsIgnoreCase("0") || findEditText(R.id.editTSN).getText().toString().equalsIgnoreCase("0.0")) {
                Toast.makeText(this, "TSN can't be 0.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSN.getTop());
                findEditText(R.id.editTSN).requestFocus();
                return false;
            } else if (findEditText(R.id.editTSN).getText().toString() != null && !TextUtils.isEmpty(findEditText(R.id.editTSN).getText().toString()) && isAllZeros(findEditText(R.id.editTSN).getText().toString())) {
                Toast.makeText(this, "TSN can't be 0.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSN.getTop());
                findEditText(R.id.editTSN).requestFocus();
                return false;
            } else if (findEditText(R.id.editTSO).getText().toString() != null && !TextUtils.isEmpty(findEditText(R.id.editTSO).getText().toString()) && isAllZeros(findEditText(R.id.editTSO).getText().toString())) {
                Toast.makeText(this, "TSO can't be 0.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, layout_TSO.getTop());
                findEditText(R.id.editTSO).requestFocus();
                return false;
            } else if (tsn < previousTsn) {
                Toast.makeText(this, "Your current TSN is lower than the previous TSN.", Toast.LENGTH_SHORT).show();
                findEditText(R.id.editTSN).requestFocus();
                return false;
            } else if ((tsn - previousTsn) > 1000) {
                Toast.makeText(this, "The difference between your previous and current engine hours cannot be more than 1000 hours.", Toast.LENGTH_SHORT).show();
                EditText filterHoursField = (EditText) findViewById(R.id.editEngineHoursFilter);
                filterHoursField.setText("");
                findEditText(R.id.editTSN).requestFocus();
                return false;

            }
        }

        // A sample without the filter needs the maintenance note as its stated reason. The same
        // rule is announced live when cbFilter is unchecked in onCheckedChanged.
        if (findEditText(R.id.editDescribeMaintenance).getText().toString().isEmpty() && !findCheckBox(R.id.cbFilter).isChecked()) {
            Toast.makeText(this, "Filter analysis is required for SOAP program for accurate results. Please let us know the reason for not providing the filter analysis.", Toast.LENGTH_SHORT).show();
            scrollView.smoothScrollTo(0, 900);
            findEditText(R.id.editDescribeMaintenance).requestFocus();
            return false;
        }
        // A previous recommendation code of "I" or "C" also requires the maintenance note,
        // whatever is included.
        if (findEditText(R.id.editDescribeMaintenance).getText().toString().isEmpty() && ("I".equals(AppState.engineDetails.getPreviousRecommendationCode()) || "C".equals(AppState.engineDetails.getPreviousRecommendationCode()))) {
            Toast.makeText(this, "As previous sample recommendation was an inspect, for better analysis of the current sample, please enter the maintenance performed comments during this sampling period.", Toast.LENGTH_SHORT).show();
            scrollView.smoothScrollTo(0, 900);
            findEditText(R.id.editDescribeMaintenance).requestFocus();
            return false;
        }



        // The mask checks for CSN, filter hours and oil hours run before any rule that requires
        // those fields, so malformed text is reported as a format error first.
        if (!((findEditText(R.id.editCSN).getText().toString() == null || TextUtils.isEmpty(findEditText(R.id.editCSN).getText().toString())) || validateNumericField(findEditText(R.id.editCSN)))) {
            return false;
        }

        if (!((findEditText(R.id.editEngineHoursFilter).getText().toString() == null || TextUtils.isEmpty(findEditText(R.id.editEngineHoursFilter).getText().toString())) || validateNumericField(findEditText(R.id.editEngineHoursFilter)))) {
            return false;
        }

        if (!((findEditText(R.id.editOilHours).getText().toString() == null || TextUtils.isEmpty(findEditText(R.id.editOilHours).getText().toString())) || validateNumericField(findEditText(R.id.editOilHours)))) {
            return false;
        }


        // CSN is required and must not be exactly "0".
        if (findEditText(R.id.editCSN).getText().toString().isEmpty() || findEditText(R.id.editCSN).getText().toString().equals("0")) {
            Toast.makeText(this, "Please enter the valid engine cycles.", Toast.LENGTH_SHORT).show();
            scrollView.smoothScrollTo(0, layout_CSN.getTop());
            findEditText(R.id.editCSN).requestFocus();
            return false;
        }
        // Filter hours are only required while the filter is part of the kit.
        if (findCheckBox(R.id.cbFilter).isChecked() && (findEditText(R.id.editEngineHoursFilter).getText().toString().isEmpty() || findEditText(R.id.editEngineHoursFilter).getText().toString().equals("0"))) {
            Toast.makeText(this, "Please enter the valid engine hours on the filter.", Toast.LENGTH_SHORT).show();
            scrollView.smoothScrollTo(0, layout_engineHoursFilter.getTop());
            findEditText(R.id.editEngineHoursFilter).requestFocus();
            return false;
        }

        // Code -1 marks the placeholder entry appended to the list in initFormFields. performClick
        // opens the spinner so a brand can be picked straight away.
        if (findCheckBox(R.id.cbOil).isChecked() && (selectedOilBrand == null || selectedOilBrand.getCode() == -1)) {
            Spinner spinner_oilBrandAndType = (Spinner) findViewById(R.id.spinnerOilBrandAndType);
            Toast.makeText(this, "Please enter the valid oil brand and type.", Toast.LENGTH_SHORT).show();
            spinner_oilBrandAndType.performClick();
            return false;
        }

        // At least one of filter, oil or debris must be included; water content and flash point
        // alone do not count.
        if (!findCheckBox(R.id.cbFilter).isChecked() && !findCheckBox(R.id.cbOil).isChecked() && !findCheckBox(R.id.cbDebris).isChecked()) {
            scrollView.smoothScrollTo(0, findViewById(R.id.dummyView2).getTop());
            Toast.makeText(this, "Please select the valid sample kit includes.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The debris sump text is only needed when debris is included.
        if (findCheckBox(R.id.cbDebris).isChecked() && findEditText(R.id.editDebrisSump).getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter the debris sump details.", Toast.LENGTH_SHORT).show();
            scrollView.smoothScrollTo(0, debris.getTop());
            findEditText(R.id.editDebrisSump).requestFocus();
            return false;
        }

        // Unscheduled samples need at least one operational problem box checked and a maintenance
        // description, matching the starred labels the sample type listener shows.
        if (AppState.currentSample != null && AppState.currentSample.getSampleType() == SampleType.Unscheduled) {
            if (!findCheckBox(R.id.cbNone).isChecked() && !findCheckBox(R.id.cbFilterClogging).isChecked() && !findCheckBox(R.id.cbOilPressure).isChecked() && !findCheckBox(R.id.cbChipDetector).isChecked() && !findCheckBox(R.id.cbVibration).isChecked() && !findCheckBox(R.id.cbOthers).isChecked()) {
                scrollView.smoothScrollTo(0, findViewById(R.id.dummyView1).getTop());
                Toast.makeText(this, "Please select the valid engine operational problems.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (findCheckBox(R.id.cbOthers).isChecked() && findEditText(R.id.editDetailsOfOther).getText().toString().isEmpty()) {
                Toast.makeText(this, "Please enter the details for others operational problems.", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, findEditText(R.id.editDetailsOfOther).getTop());
                findEditText(R.id.editDetailsOfOther).requestFocus();
                return false;
            }
            if (findEditText(R.id.editDescribeMaintenance).getText().toString().isEmpty()) {
                Toast.makeText(this, "Please describe maintenance performed on oil wetted parts", Toast.LENGTH_SHORT).show();
                scrollView.smoothScrollTo(0, container.getTop());
                findEditText(R.id.editDescribeMaintenance).requestFocus();
                return false;
            }
        } else if (findCheckBox(R.id.cbOthers).isChecked() && findEditText(R.id.editDetailsOfOther).getText().toString().isEmpty()) {
            Toast.makeText(this, "Please enter the details for others operational problems.", Toast.LENGTH_SHORT).show();
            scrollView.smoothScrollTo(0, findEditText(R.id.editDetailsOfOther).getTop());
            findEditText(R.id.editDetailsOfOther).requestFocus();
            return false;
        }


        // The last gate; validateInputs is also the only check that onSaveBtnClick applies.
        return validateInputs();
    }


    /**
     * Sends one image and continues the chain from its response on the UI thread, which the dialog
     * updates need. A success marks the row, advances uploadIndex, and either ends the run with
     * afterUploadsFinished(true) or sends the next image. A response that arrives after a cancel
     * still advances uploadIndex but starts no further upload, unless it was the last image.
     */
    private void uploadImage(Attachment pendingImage) {
        if (!uploadCancelled) {

            final ImageUploadRequest uploadImage = new ImageUploadRequest(pendingImage, ApiVersion.V1);
            NetworkService.getInstance().request(uploadImage, new ResponseListener() {
                @Override
                public void onResponse(final ResponseModel response) {
                    // The listener is handed to the network service, and the dialog views may only
                    // be touched on the UI thread, so everything below runs through runOnUiThread.
                    SampleDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.getStatus() == ResponseCode.SUCCEED) {
                                // Called before the increment so that markImageUploaded still
                                // refers to the finished image.
                                markImageUploaded();
                                ++uploadIndex;
                                // True once the image just finished was the last; with two images
                                // that is when uploadIndex becomes 2.
                                if (uploadIndex > pendingImages.size() - 1) {
                                    uploadDialog.dismiss();
                                    afterUploadsFinished(true);
                                } else if (!uploadCancelled) {
                                    uploadNextImage();
                                }
                            } else if (response.getStatus() == ResponseCode.FAILURE) {
                                // A failure whose message mentions "Request timeout" closes the
                                // dialog with a connection toast and starts no retry; any other
                                // failure, including one without a message, offers Try Again.
                                // Statuses other than SUCCEED and FAILURE are not handled.
                                if (TextUtils.isEmpty(response.getMessage()) || !response.getMessage().contains("Request timeout")) {
                                    showUploadFailed();
                                } else {
                                    uploadDialog.dismiss();
                                    Toast.makeText(SampleDetailsActivity.this, "Poor internet connection.Please try after some time.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Shows the reason from the RecommendationState with only OK. It is used for the statuses that
     * offer no value to adopt.
     */
    private void showFilterMessage(RecommendationState rs) {
        final Dialog dialog = new Dialog(SampleDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message_dialog_normal);
        dialog.setCanceledOnTouchOutside(false);
        TextView txtAlertBody = (TextView) dialog.findViewById(R.id.dialog_info);
        txtAlertBody.setText(rs.getReason());
        Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Lets the user pick the next engine of a session after the current sample was saved or
     * discarded, as the discard flag selects the message. The five check boxes act as a single
     * choice, so AppState.esnList must hold at most five entries. Cancel ends the session and goes
     * home; OK with a box checked makes that engine active and opens ScanKitActivity.
     */
    private void showSessionDialog(boolean discard) {
        // The sample is dropped before the dialog is built, which is why the message uses the esn
        // field and not the sample.
        AppState.currentSample = null;
        final Dialog dialog = new Dialog(SampleDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.session_message_dialog);
        final String msg = discard ? "Your current sample has been discarded for ESN " + esn + ".Please select an ESN to continue or cancel. " :
                "Your current sample has been saved for ESN " + esn + ".Please select an ESN to continue or cancel. ";
        TextView txtAlertBody = (TextView) dialog.findViewById(R.id.dialog_info);
        txtAlertBody.setText(msg);
        dialog.setCanceledOnTouchOutside(false);

        CheckBox cbESN1 = (CheckBox) dialog.findViewById(R.id.cbESN1);
        CheckBox cbESN2 = (CheckBox) dialog.findViewById(R.id.cbESN2);
        CheckBox cbESN3 = (CheckBox) dialog.findViewById(R.id.cbESN3);
        CheckBox cbESN4 = (CheckBox) dialog.findViewById(R.id.cbESN4);
        CheckBox cbESN5 = (CheckBox) dialog.findViewById(R.id.cbESN5);

        final List<CheckBox> checkBoxes = new ArrayList<>();
        checkBoxes.add(cbESN1);
        checkBoxes.add(cbESN2);
        checkBoxes.add(cbESN3);
        checkBoxes.add(cbESN4);
        checkBoxes.add(cbESN5);

        // The cast requires AppState.esnList to be an ArrayList at runtime.
        final ArrayList<FleetEngineInfo> esnList = (ArrayList<FleetEngineInfo>) AppState.esnList;

        int i;
        // One visible box per remaining engine, labelled with its serial number; index is copied
        // into a final local so each listener knows its own box.
        for (i = 0; i < esnList.size(); ++i) {
            checkBoxes.get(i).setText(esnList.get(i).getSerialNumber());
            checkBoxes.get(i).setVisibility(View.VISIBLE);

            final int index = i;

            checkBoxes.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Unchecking the other boxes calls their listeners with isChecked false, which
                    // do nothing, so the single-choice behaviour causes no loop.
                    if (isChecked) {
                        // Uncheck all but the selected CheckBox
                        if (index == 0) {
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (index == 1) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (index == 2) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (index == 3) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                            checkBoxes.get(4).setChecked(false);
                        } else if (index == 4) {
                            checkBoxes.get(0).setChecked(false);
                            checkBoxes.get(2).setChecked(false);
                            checkBoxes.get(3).setChecked(false);
                            checkBoxes.get(1).setChecked(false);
                        }
                    }
                }
            });
        }

        // i equals the list size after the loop, so with three engines boxes 3 and 4 are hidden.
        for (int j = i; j < 5; ++j) {
            checkBoxes.get(j).setVisibility(View.GONE);
        }

        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_Action_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears the session fields, the same way the other session endings in this
                // class do, before going home.
                dialog.dismiss();
                AppState.isLoggedIn = false;
                AppState.esnList = null;
                AppState.activeEngine = null;
                AppState.activeAircraft = null;
                AppState.onBehalfEmails.clear();

                Intent homeIntent = new Intent(SampleDetailsActivity.this, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("HomeActivityDraftLoad", true);
                startActivity(homeIntent);
            }
        });


        Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean noneChecked = true;
                // The loop stops at the first visible checked box; the single-choice listeners
                // keep at most one checked anyway.
                for (int i = 0; i < AppState.esnList.size(); ++i) {
                    if (checkBoxes.get(i).getVisibility() == View.VISIBLE && checkBoxes.get(i).isChecked()) {
                        AppState.activeEngine = AppState.esnList.get(i);
                        noneChecked = false;
                        break;
                    }
                }

                // With nothing checked, OK does nothing and the dialog stays open.
                if (noneChecked == false) {
                    dialog.dismiss();

                    Intent scanKitIntent = new Intent(SampleDetailsActivity.this, ScanKitActivity.class);
                    scanKitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(scanKitIntent);
                }
            }
        });


        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Checks one numeric field against the shared mask and puts an error on the field when it
     * fails. Empty text and fields outside the five listed ids pass.
     */
    private boolean validateNumericField(EditText field) {
        String val = field.getText().toString();
        if (!TextUtils.isEmpty(val.toString())) {
            // Up to six digits with an optional single digit after the point. For example,
            // "123456.7" and ".5" pass, while "1234567", "12.34" and "12." fail.
            Pattern myMask = Pattern.compile("^\\d{0,6}(\\.\\d{1,1})?$");

            switch (field.getId()) {
                case R.id.editCSN:
                    if (!myMask.matcher(val.toString()).matches()) {
                        findEditText(R.id.editCSN).setError("Characters other than [0-9],[.] are not allowed.Only one digit is allowed after decimal point.");
                        return false;
                    }
                    break;
                case R.id.editTSN:
                    if (!myMask.matcher(val.toString()).matches()) {
                        findEditText(R.id.editTSN).setError("Characters other than [0-9],[.] are not allowed.Only one digit is allowed after decimal point.");
                        return false;
                    }
                    break;
                case R.id.editTSO:
                    if (!myMask.matcher(val.toString()).matches()) {
                        findEditText(R.id.editTSO).setError("Characters other than [0-9],[.] are not allowed.Only one digit is allowed after decimal point.");
                        return false;
                    }
                    break;
                case R.id.editEngineHoursFilter:
                    if (!myMask.matcher(val.toString()).matches()) {
                        findEditText(R.id.editEngineHoursFilter).setError("Characters other than [0-9],[.] are not allowed.Only one digit is allowed after decimal point.");
                        return false;
                    }
                    break;
                case R.id.editOilHours:
                    if (!myMask.matcher(val.toString()).matches()) {
                        findEditText(R.id.editOilHours).setError("Characters other than [0-9],[.] are not allowed.Only one digit is allowed after decimal point.");
                        return false;
                    }
                    break;

            }
        }
        return true;
    }

    /**
     * Returns true when every character is '0', so "000" is true and "0.0" or "10" is false. An
     * empty string also returns true, which is why each caller checks for empty text first.
     */
    private boolean isAllZeros(String str) {
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (Character.valueOf(c).compareTo(Character.valueOf('0')) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the outcome of buildFilterResult for the statuses that come with a choice. The code
     * "tso" or "tsn" selects which current and previous values are shown, and OK either writes the
     * suggested hours (status -1) into the filter hours field or sends focus to the field named by
     * the code.
     */
    private void showFilterSuggestion(RecommendationState rs) {
        final Dialog dialog = new Dialog(SampleDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.filter_hours_suggestion);
        dialog.setCanceledOnTouchOutside(false);
        // For status -1, the comment holds the suggested hours as text, for example "350.0"; it is
        // read once, when the dialog is built.
        String comment = rs.getComment();

        // The titles are set here to match which values the two value views receive below.
        if (rs.getCode().contains("tso")) {
            TextView previousTitle = (TextView) dialog.findViewById(R.id.textPreviousTitle);
            previousTitle.setText("Current TSO:               ");
            TextView currentTitle = (TextView) dialog.findViewById(R.id.textCurrentTitle);
            currentTitle.setText("Previous TSO:");

            double tso = Double.parseDouble(findEditText(R.id.editTSO).getText().toString().isEmpty() ? "0.0" : findEditText(R.id.editTSO).getText().toString());
            TextView txtCurrentTso = (TextView) dialog.findViewById(R.id.textPreviousValue);
            txtCurrentTso.setText(tso + "");
            TextView txtPreviousTso = (TextView) dialog.findViewById(R.id.textCurrentValue);
            txtPreviousTso.setText(previousTso + "");

        } else {
            TextView previousTitle = (TextView) dialog.findViewById(R.id.textPreviousTitle);
            previousTitle.setText("Current TSN:               ");
            TextView currentTitle = (TextView) dialog.findViewById(R.id.textCurrentTitle);
            currentTitle.setText("Previous TSN:");

            double tsn = Double.parseDouble(findEditText(R.id.editTSN).getText().toString().isEmpty() ? "0.0" : findEditText(R.id.editTSN).getText().toString());
            TextView txtCurrentTsn = (TextView) dialog.findViewById(R.id.textPreviousValue);
            txtCurrentTsn.setText(tsn + "");
            TextView txtPreviousTsn = (TextView) dialog.findViewById(R.id.textCurrentValue);
            txtPreviousTsn.setText(previousTsn + "");
        }

        TextView txtMsg = (TextView) dialog.findViewById(R.id.textMsg);
        txtMsg.setText(rs.getReason());


        final Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_ok);
        final Button cancelButton = (Button) dialog.findViewById(R.id.dialog_Action_cancel);
        final EditText editText = findEditText(R.id.editEngineHoursFilter);

        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAction("Sample - Details - IGNORE", "Sample - Details");
                dialog.dismiss();
                editText.setFocusable(true);
                editText.setEnabled(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAction("Sample - Details - USE SUGGESTED", "Sample - Details");
                // Only status -1 carries a suggestion; statuses 1, 2 and 3 mean the entered hours
                // themselves should be changed.
                if (rs.getStatus() == -1) {
                    editText.setText(comment + "");
                } else if (rs.getCode().contains("tso")) {
                    EditText editText = findEditText(R.id.editTSO);
                    editText.requestFocus();
                } else {
                    EditText editText = findEditText(R.id.editTSN);
                    editText.requestFocus();
                }
                dialog.dismiss();

            }
        });


        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Clears the current sample and, on success, shows either the ESN selection dialog
     * for the next pending ESN or the draft saved dialog.
     */
    private void afterUploadsFinished(boolean success) {
        // Always clear the current sample.
        AppState.currentSample = null;
        if (success) {
            if (AppState.isLoggedIn) {
                // While AppState.isLoggedIn holds a session, the engine just saved is removed from
                // the pending list before the next one is offered.
                AppState.esnList.remove(AppState.activeEngine);
                AppState.activeEngine = null;
                // Check for another pending ESN. If there is one, show the selection dialog.
                if (AppState.esnList.size() > 0) {
                    showSessionDialog(false);
                    return;
                }
                // The last engine ends the session, so its flags are cleared before the draft
                // saved dialog leads home.
                AppState.isLoggedIn = false;
                AppState.onBehalfEmails.clear();
            }
            showDraftSavedDialog();
        }
    }

    /**
     * Colours the step header: the identify step dark as done, this details step blue as current,
     * and results and shipping grey as not reached.
     */
    private void highlightStatusHeader() {
        View header = findViewById(R.id.details_status_header_layout);
        TextView stepLabel = (TextView) header.findViewById(R.id.txtIdentifyDone);
        stepLabel.setTextColor(Color.parseColor("#303030"));
        stepLabel = (TextView) header.findViewById(R.id.txtDetailsDone);
        stepLabel.setTextColor(Color.parseColor("#1792e7"));
        stepLabel = (TextView) header.findViewById(R.id.txtResultsDone);
        stepLabel.setTextColor(Color.parseColor("#A0A0A0"));
        stepLabel = (TextView) header.findViewById(R.id.txtShippingDone);
        stepLabel.setTextColor(Color.parseColor("#A0A0A0"));
    }

    /**
     * Fills out the form texts when a new form is initialized.
     */
    private void initFormFields() {
        // This listener is registered before the initial check() below. That way the first
        // selection also sets the starred labels and writes the sample type into
        // AppState.currentSample.
        sampleTypeGroup = (RadioGroup) findViewById(R.id.radioSampleType);
        sampleTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                CustomRadioButton rb = (CustomRadioButton) radioGroup.findViewById(checkedId);
                boolean checked = rb.isChecked();

                // Only the routine id clears the star prefixes; any other checked id is handled as
                // unscheduled. Both branches write the type into AppState.currentSample, so it
                // must be non-null whenever the selection changes.
                switch (checkedId) {
                    case R.id.routine:
                        if (checked) {
                            rb.setTextColor(Color.parseColor("#303030"));
                            ((CustomRadioButton) findViewById(R.id.unscheduled)).
                                    setTextColor(Color.parseColor("#A0A0A0"));
                            findTextView(R.id.textEOP).setText(getString(R.string.engine_operational_problems));
                            findTextView(R.id.textDescribeMaintenance1).setText(getString(R.string.describe_maintenance_performed_on_oil_wetted_parts));
                            AppState.currentSample.setSampleType(SampleType.Routine);
                        }
                        break;
                    default:
                        if (checked) {
                            rb.setTextColor(Color.parseColor("#303030"));
                            ((CustomRadioButton) findViewById(R.id.routine)).
                                    setTextColor(Color.parseColor("#A0A0A0"));
                            findTextView(R.id.textEOP).setText("* " + getString(R.string.engine_operational_problems));
                            findTextView(R.id.textDescribeMaintenance1).setText("* " + getString(R.string.describe_maintenance_performed_on_oil_wetted_parts));
                            AppState.currentSample.setSampleType(SampleType.Unscheduled);
                        }
                        break;
                }
            }
        });


        // When settings or profile are missing, only the routine radio is checked. The code after
        // this block still reads AppState.currentSample, so the profile must not be null here
        // either.
        if (AppState.engineDetails != null && AppState.currentSample != null) {
            SampleType currentType = AppState.currentSample.getSampleType();
            int radioId = R.id.routine;
            if (currentType == SampleType.Unscheduled) {
                radioId = R.id.unscheduled;
            }
            // check() calls the listener registered above, which sets the labels and the sample
            // type for the restored selection.
            sampleTypeGroup.check(radioId);

            // useTso decides which value the range checks and the filter calculator use: TSO where it
            // applies; otherwise TSN alone is used and the TSO field is hidden.
            if (AppState.engineDetails.getTsoApplicable()) {
                tsoLayout.setVisibility(View.VISIBLE);
                tsnLayout.setHint("Time Since New (TSN)");
                tsoLayout.setHint("Time Since Overhaul (TSO)");
                useTso = true;
            } else {
                tsoLayout.setVisibility(View.GONE);
                tsnLayout.setHint("*Engine hours (TSN)");
                useTso = false;
            }

            if (AppState.currentSample.getSampleType() == SampleType.Unscheduled) {
                findTextView(R.id.textEOP).setText("* " + getString(R.string.engine_operational_problems));
                findTextView(R.id.textDescribeMaintenance1).setText("* " + getString(R.string.describe_maintenance_performed_on_oil_wetted_parts));
            } else {
                findTextView(R.id.textEOP).setText(getString(R.string.engine_operational_problems));
                findTextView(R.id.textDescribeMaintenance1).setText(getString(R.string.describe_maintenance_performed_on_oil_wetted_parts));
            }

            // The listeners are registered before the kit includes and problems are restored
            // below, so restoring the check states also shows the matching filter, oil and debris
            // sections through onCheckedChanged. The water content and flash point boxes get no
            // listener.
            findCheckBox(R.id.cbNone).setOnCheckedChangeListener(this);
            findCheckBox(R.id.cbFilterClogging).setOnCheckedChangeListener(this);
            findCheckBox(R.id.cbOilPressure).setOnCheckedChangeListener(this);
            findCheckBox(R.id.cbChipDetector).setOnCheckedChangeListener(this);
            findCheckBox(R.id.cbVibration).setOnCheckedChangeListener(this);
            findCheckBox(R.id.cbOthers).setOnCheckedChangeListener(this);
            findCheckBox(R.id.cbOil).setOnCheckedChangeListener(this);
            findCheckBox(R.id.cbFilter).setOnCheckedChangeListener(this);
            findCheckBox(R.id.cbDebris).setOnCheckedChangeListener(this);

            sampleLabel = AppState.engineDetails.getFormattedDate();
            // These previous values are the baselines for every range check and filter hours
            // suggestion in this class.
            previousTsn = AppState.engineDetails.getTsn();
            previousTso = AppState.engineDetails.getTso();

            List<OilCode> oilCodes = OilCodeList.Companion.loadOilCodeList(this).getOilCodes();
            // The list is sorted by name before the placeholder is appended, so the placeholder
            // is the last item, the one DropDownAdapter leaves out of the drop-down.
            Collections.sort(oilCodes, new Comparator<OilCode>() {
                public int compare(OilCode first, OilCode second) {
                    return first.getName().compareTo(second.getName());
                }
            });
            int oilCodeIndex = 0;
            // Any placeholder entry with code -1 and an empty name already in the list is removed
            // first, so exactly one labelled placeholder ends up in the list.
            int index = oilCodes.indexOf(new OilCode(-1, ""));
            if (index != -1) {
                oilCodes.remove(index);
            }
            oilCodes.add(new OilCode(-1, "Please Select Oil Brand"));
            // A sample without a stored oil code starts on the placeholder at the last index;
            // otherwise the stored code is looked up by list equality.
            if (AppState.currentSample == null || AppState.currentSample.getOilCode() == null) {
                oilCodeIndex = oilCodes.size() - 1;
            } else {
                oilCodeIndex = oilCodes.indexOf(AppState.currentSample.getOilCode());
            }

            final Spinner spinner_oilBrandAndType = (Spinner) findViewById(R.id.spinnerOilBrandAndType);
            DropDownAdapter dropDownAdapter = new DropDownAdapter(oilCodes, this);
            spinner_oilBrandAndType.setAdapter(dropDownAdapter);
            spinner_oilBrandAndType.setSelection(oilCodeIndex);
            // selectedOilBrand stays null until the spinner reports a selection, and validateForm
            // treats null like the placeholder.
            spinner_oilBrandAndType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same oilCodes list that was given to the adapter.
                    selectedOilBrand = oilCodes.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            TextView engineDetailsLabel = (TextView) findViewById(R.id.engineDetailsLabel).findViewById(R.id.textLine);
            engineDetailsLabel.setText("ENGINE DETAILS");
            TextView additionalLabel = (TextView) findViewById(R.id.additionalLayout).findViewById(R.id.textLine);
            additionalLabel.setText("ADDITIONAL INFO");
            TextView sampleInfoLabel = (TextView) findViewById(R.id.sampleInformation).findViewById(R.id.textLine);
            sampleInfoLabel.setText("SAMPLE INFORMATION");
            TextView specialRequestLabel = (TextView) findViewById(R.id.specialRequestLayout).findViewById(R.id.textLine);
            specialRequestLabel.setText("SPECIAL REQUESTS");

            // A sample without kit includes takes the engine's default checks, so a new form opens
            // with the engine's usual kit.
            if (AppState.currentSample.getSampleKitIncludes() == null) {
                AppState.currentSample.setSampleKitIncludes(AppState.engineDetails.getChecks());
            }

            for (SampleKitInclude include : AppState.currentSample.getSampleKitIncludes()) {
                if (include.getIncluded()) {
                    // Kit include numbers map to boxes: 1 oil, 2 filter, 4 water content, 7 flash
                    // point, 8 debris. copyFormToSample writes the same numbers back; other
                    // numbers are ignored here.
                    switch (include.getNumber()) {
                        case 1:
                            findCheckBox(R.id.cbOil).setChecked(true);
                            break;
                        case 2:
                            findCheckBox(R.id.cbFilter).setChecked(true);
                            break;
                        case 4:
                            findCheckBox(R.id.cbWaterInOil).setChecked(true);
                            break;
                        case 7:
                            findCheckBox(R.id.cbFlashPoint).setChecked(true);
                            break;
                        case 8:
                            findCheckBox(R.id.cbDebris).setChecked(true);
                            break;
                    }
                }
            }

            if (AppState.currentSample.getEngineOperationalProbs() != null) {
                // Problem codes map to boxes: 1 none, 2 filter clogging, 3 oil pressure, 4 chip
                // detector, 5 vibration, 6 others, the same codes copyFormToSample stores. Unknown
                // codes leave id at -1 and are skipped.
                for (Integer problem : AppState.currentSample.getEngineOperationalProbs()) {

                    int id = -1;
                    switch (problem) {
                        case 1:
                            id = R.id.cbNone;
                            break;
                        case 2:
                            id = R.id.cbFilterClogging;
                            break;
                        case 3:
                            id = R.id.cbOilPressure;
                            break;
                        case 4:
                            id = R.id.cbChipDetector;
                            break;
                        case 5:
                            id = R.id.cbVibration;
                            break;
                        case 6:
                            id = R.id.cbOthers;
                            break;
                    }

                    if (id != -1) {
                        // "None" and the other problems exclude each other, so the result depends
                        // on list order: [1, 2] ends with only filter clogging checked, because
                        // the later entry unchecks None.
                        if (id == R.id.cbNone) {

                            findCheckBox(R.id.cbNone).setChecked(true);
                            findCheckBox(R.id.cbFilterClogging).setChecked(false);
                            findCheckBox(R.id.cbOilPressure).setChecked(false);
                            findCheckBox(R.id.cbChipDetector).setChecked(false);
                            findCheckBox(R.id.cbVibration).setChecked(false);
                            findCheckBox(R.id.cbOthers).setChecked(false);

                        } else {
                            findCheckBox(id).setChecked(true);
                            findCheckBox(R.id.cbNone).setChecked(false);
                        }
                    }
                }
            }
        } else {
            sampleTypeGroup.check(R.id.routine);
        }

        // Without attachments the grid adapter is left unset; refreshAttachedImages creates it
        // after the first capture.
        if (AppState.currentSample.getAttachments().size() > 0) {
            setupAttachedImages(AppState.currentSample.getAttachments());
        }

        // copyFormToSample stores an empty TSO or TSN as "0", so "0" is skipped here to give the
        // user an empty field again.
        if (AppState.currentSample.getTso() != null && AppState.currentSample.getTso().length() > 0 && !AppState.currentSample.getTso().equalsIgnoreCase("0")) {
            findEditText(R.id.editTSO).setText(AppState.currentSample.getTso());
        }

        if (AppState.currentSample.getTsn() != null && AppState.currentSample.getTsn().length() > 0 && !AppState.currentSample.getTsn().equalsIgnoreCase("0")) {
            findTextView(R.id.editTSN).setText(AppState.currentSample.getTsn());
        }

        findTextView(R.id.editCSN).setText(AppState.currentSample.getCsn());
        findTextView(R.id.editDetailsOfOther).setText(AppState.currentSample.getEngineOperationProbsOthers());


        if (!TextUtils.isEmpty(AppState.currentSample.getEngineHoursFilter())) {
            findTextView(R.id.editEngineHoursFilter).setText(AppState.currentSample.getEngineHoursFilter());
        }

        camLayout = (TextInputLayout) findViewById(R.id.editTextCamLayout);
        camToggleButton = (Button) findViewById(R.id.imgBtnOtherComments);
        camEditText = (EditText) findViewById(R.id.editTextCam);

        // The comments box starts open only when the sample already has comments, and camExpanded
        // is set to match so copyFormToSample keeps reading them.
        if (AppState.currentSample.getOtherComments() != null && !TextUtils.isEmpty(AppState.currentSample.getOtherComments())) {
            camEditText.setText(AppState.currentSample.getOtherComments());
            camExpanded = true;
            camLayout.setVisibility(View.VISIBLE);
            camToggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
        } else {
            camExpanded = false;
            camLayout.setVisibility(View.GONE);
            camToggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
        }
        final EditText engineHoursFilter = (EditText) findViewById(R.id.editEngineHoursFilter);
        findTextView(R.id.editOilHours).setText(AppState.currentSample.getOilHours());
        findTextView(R.id.editOilLastSamples).setText(AppState.currentSample.getOilAdded());
        findTextView(R.id.editDebrisSump).setText(AppState.currentSample.getDebrisSump());
        findTextView(R.id.editDescribeMaintenance).setText(AppState.currentSample.getMaintenancePerformed());
        // These focus listeners only mark format errors when a field loses focus; they do not
        // block leaving the field. validateForm repeats the checks before submitting.
        findEditText(R.id.editTSN).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateNumericField((EditText) view);
                }
            }
        });

        findEditText(R.id.editTSO).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateNumericField((EditText) view);
                }
            }
        });


        findEditText(R.id.editCSN).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateNumericField((EditText) view);
                }
            }
        });

        // When the field gains focus while AppState.isFirstRun is set, the matching calculator
        // runs instead of the keyboard opening.
        findEditText(R.id.editEngineHoursFilter).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateNumericField((EditText) view);
                } else {
                    // The calculators clear isFirstRun only once they reach a comparison, so with
                    // TSN empty or zero the calculator runs again on the next focus.
                    if (AppState.isFirstRun) {
                        if (!useTso) {
                            calculateFilterHoursTsn();
                        } else {
                            RecommendationState rs = buildFilterResult();
                            handleFilterResult(rs);
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        });

        findEditText(R.id.editOilHours).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    validateNumericField((EditText) view);
                }
            }
        });



        dateEdit = (EditText) findViewById(R.id.editDate);
        if (AppState.currentSample.getSampleDate() != null && !AppState.currentSample.getSampleDate().isEmpty()) {
            dateEdit.setText(AppState.currentSample.getSampleDate());
        } else {
            // The default is today's date in UTC as MM/dd/yyyy, so near midnight it can differ
            // from the device's local date.
            Date today = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String todayAsDate = formatter.format(today);
            dateEdit.setText(todayAsDate);
        }
    }

    /**
     * Returns the sample type selected between the radio buttons.
     */
    private SampleType getSelectedSampleType() {
        switch (sampleTypeGroup.getCheckedRadioButtonId()) {
            case R.id.routine:
                return SampleType.Routine;
            case R.id.unscheduled:
                return SampleType.Unscheduled;
            default:
                break;
        }

        // Returned when neither radio button is checked.
        return SampleType.Unknown;
    }

    /**
     * TSN mode calculator. An empty TSN or one that parses to 0 gets a toast and leaves the cursor
     * in the TSN field; any other value goes on to checkEngineHoursChange and its dialog.
     */
    private void calculateFilterHoursTsn() {
        // Text that does not match the number pattern counts as 0, so non-empty text such as "."
        // ends in the "can't be 0" message instead of an exception.
        Double currentTsn = Double.parseDouble(!findEditText(R.id.editTSN).getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") ? "0" : findEditText(R.id.editTSN).getText().toString());
        String msg = "";
        Toast toast;
        hideKeyboard(this);

        if (findEditText(R.id.editTSN).getText().toString().isEmpty()) {
            msg = "Please enter the value for Engine Hours";
        } else if (Double.compare(currentTsn, 0.0) == 0) {
            msg = "Current TSN can't be 0";
        } else {
            checkEngineHoursChange(currentTsn);
            return;
        }

        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
        // Puts the cursor at the start of the TSN field.
        findEditText(R.id.editTSN).setSelection(0);
    }

    /**
     * Fills the shared RecommendationState with a status, a field code ("tso" or "tsn"), a reason
     * and, for status -1, the suggested filter hours as the comment.
     */
    private RecommendationState buildFilterResult() {
        // The RecommendationState is a shared instance, so clear() removes what an earlier
        // calculation left before this one fills it.
        RecommendationState rs = RecommendationState.getInstance();
        rs.clear();
        // With both fields empty, both values parse as 0 and none of the later cases applies,
        // since they need values above 0 or non-empty text, so status 6 and its reason are
        // returned unchanged.
        if (findEditText(R.id.editTSN).getText().toString().isEmpty() && findEditText(R.id.editTSO).getText().toString().isEmpty()) {
            rs.setComment(null);
            rs.setStatus(6);
            rs.setCode(null);
            rs.setReason("Please enter valid TSN or TSO");
        }

        // Stays null when no case applies, so the reason above is kept.
        String msg = null;
        double cTsn = Double.parseDouble(!findEditText(R.id.editTSN).getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") ? "0" : findEditText(R.id.editTSN).getText().toString());
        double cTso = Double.parseDouble(!findEditText(R.id.editTSO).getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") ? "0" : findEditText(R.id.editTSO).getText().toString());

        // An entered zero such as "0.0" gives status 5 for that field. TSO is checked before TSN.
        if (!findEditText(R.id.editTSO).getText().toString().isEmpty() && Double.compare(cTso, 0.0) == 0) {

            rs.setComment(null);
            rs.setStatus(5);
            rs.setCode("tso");
            msg = "Current TSO can't be 0.";


        } else if (!findEditText(R.id.editTSN).getText().toString().isEmpty() && Double.compare(cTsn, 0.0) == 0) {

            rs.setComment(null);
            rs.setStatus(5);
            rs.setCode("tsn");
            msg = "Current TSN can't be 0.";

        } else if (cTso > 0 && previousTso > 0) {
            if (cTso > previousTso) {
                if ((cTso - previousTso) <= 1000) {

                    // The comment carries the suggestion that showFilterSuggestion writes into the
                    // filter hours field when OK is chosen.
                    rs.setComment((cTso - previousTso) + "");
                    rs.setStatus(-1);
                    rs.setCode("tso");
                    double filterHours = cTso - previousTso;
                    msg = "Based on the previous filter sent, it looks like there are " + filterHours + " hours on this filter. Is this correct?";

                } else {
                    rs.setComment(null);
                    rs.setStatus(3);
                    rs.setCode("tso");
                    msg = "The difference between your Previous and current TSO cannot be more than 1000 hours. Do you wish to change current TSO ?";

                }

            } else if (Double.compare(cTso, previousTso) == 0) {

                rs.setComment(null);
                rs.setStatus(1);
                rs.setCode("tso");
                msg = "The current and previous TSO are equal. Do you wish to change current TSO ?";

            } else if (cTso < previousTso) {

                rs.setComment(null);
                rs.setStatus(2);
                rs.setCode("tso");
                msg = "Your current TSO is lower than the previous TSO . Do you wish to change current TSO  ?";

            }
        } else if (cTsn > 0 && previousTsn > 0) {
            if (cTsn > previousTsn) {
                if ((cTsn - previousTsn) <= 1000) {

                    rs.setComment((cTsn - previousTsn) + "");
                    rs.setStatus(-1);
                    rs.setCode("tsn");
                    double filterHours = cTsn - previousTsn;
                    msg = "Based on the previous filter sent, it looks like there are " + filterHours + " hours on this filter. Is this correct?";

                } else {
                    rs.setComment(null);
                    rs.setStatus(3);
                    rs.setCode("tsn");
                    msg = "The difference between your previous and current TSN cannot be more than 1000 hours. Do you wish to change current TSN ?";

                }

            } else if (Double.compare(cTsn, previousTsn) == 0) {

                rs.setComment(null);
                rs.setStatus(1);
                rs.setCode("tsn");
                msg = "The current and previous TSN are equal. Do you wish to change current TSN ?";

            } else if (cTsn < previousTsn) {

                rs.setComment(null);
                rs.setStatus(2);
                rs.setCode("tsn");
                msg = "Your current TSN is lower than the previous TSN . Do you wish to change current TSN ?";

            }
        } else if (cTso > 0 && cTsn == 0 && previousTso == 0 && previousTsn > 0) {

            rs.setComment(null);
            rs.setStatus(7);
            rs.setCode("tso");
            msg = "Filter hours cannot be approximated because the previous sample record did not include TSO";

        } else if (cTso == 0 && cTsn > 0 && previousTso > 0 && previousTsn == 0) {

            rs.setComment(null);
            rs.setStatus(8);
            rs.setCode("tsn");
            msg = "Filter hours cannot be approximated because the previous sample record did not include TSN";

        } else if (previousTso == 0 && previousTsn == 0 && cTso > 0) {
            if (cTso > 1000) {

                rs.setComment(null);
                rs.setStatus(3);
                rs.setCode("tso");
                msg = "The difference between your previous and current TSO cannot be more than 1000 hours. Do you wish to change current TSO ?";

            } else {
                rs.setComment(cTso + "");
                rs.setStatus(-1);
                rs.setCode("tso");
                msg = "Based on the previous filter sent, it looks like there are " + cTso + " hours on this filter. Is this correct?";
            }
        } else if (previousTso == 0 && previousTsn == 0 && cTsn > 0) {
            if (cTsn > 1000) {
                rs.setComment(null);
                rs.setStatus(3);
                rs.setCode("tsn");
                msg = "The difference between your Previous and current TSN cannot be more than 1000 hours. Do you wish to change current TSN ?";

            } else {
                rs.setComment(cTsn + "");
                rs.setStatus(-1);
                rs.setCode("tsn");
                msg = "Based on the previous filter sent, it looks like there are " + cTsn + " hours on this filter. Is this correct?";
            }
        }
        // Only a matched case replaces the reason, so the empty-fields reason set above survives
        // when nothing matched.
        if (msg != null) {
            rs.setReason(msg);
        }
        return rs;
    }

    /**
     * Opens SampleResultActivity with the useTSO flag. The lab locations are fetched and saved
     * first, unless the cached list's version equals AppState.labLocationsVersion.
     */
    private void submitSample() {
        LabLocationList labList = LabLocationList.Companion.loadLabLocationList(this);
        // The cached lab list is reused only when its version equals AppState.labLocationsVersion;
        // otherwise the list is fetched and saved before the result screen opens.
        if (labList != null && labList.getVersion() == AppState.labLocationsVersion) {
            hideLoading();

            Intent resultIntent = new Intent(SampleDetailsActivity.this, SampleResultActivity.class);
            resultIntent.putExtra("useTSO", useTso);
            startActivity(resultIntent);

        } else {
            showLoading();
            final LabLocationsRequest req = new LabLocationsRequest(ApiVersion.V1);
            NetworkService.getInstance().request(req, new ResponseListener() {
                @Override
                public void onResponse(final ResponseModel response) {
                    SampleDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (response.getStatus() == ResponseCode.SUCCEED) {
                                // The data of a successful response is used as a LabLocationList
                                // and saved, so the next submit with the same version skips the
                                // request.
                                LabLocationList labLocationList = (LabLocationList) response.getData();
                                labLocationList.save(SampleDetailsActivity.this);

                                Intent resultIntent = new Intent(SampleDetailsActivity.this, SampleResultActivity.class);
                                resultIntent.putExtra("useTSO", useTso);
                                startActivity(resultIntent);


                            } else if (response.getStatus() == ResponseCode.FAILURE) {

                                // On failure the user stays on this screen with the service's
                                // message and can submit again.
                                Toast.makeText(SampleDetailsActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the form into AppState.currentSample, creating one if needed. It runs before saving,
     * before submitting and on back.
     */
    private void copyFormToSample() {
        if (AppState.currentSample == null) {
            AppState.currentSample = new OilSample();
        }

        AppState.currentSample.setSampleType(getSelectedSampleType());
        // Empty TSO and TSN are stored as "0"; initFormFields treats "0" as empty when it reloads
        // the form.
        AppState.currentSample.setTso(findEditText(R.id.editTSO).getText().toString().isEmpty() ? "0" : findEditText(R.id.editTSO).getText().toString());
        AppState.currentSample.setTsn(findEditText(R.id.editTSN).getText().toString().isEmpty() ? "0" : findEditText(R.id.editTSN).getText().toString());
        AppState.currentSample.setCsn(findEditText(R.id.editCSN).getText().toString());

        if (AppState.engineDetails != null && AppState.currentSample.getSampleKitIncludes() == null) {
            AppState.currentSample.setSampleKitIncludes(AppState.engineDetails.getChecks());
        }


        // The filter (2), debris (1) and oil (1) entries are looked up with a SampleKitInclude
        // built from the number alone, and the get() below requires them to be found, so the
        // includes must already contain numbers 1, 2 and 8.
        int getFilterIndex = AppState.currentSample.getSampleKitIncludes().indexOf(new SampleKitInclude(2));
        AppState.currentSample.getSampleKitIncludes().get(getFilterIndex).setIncluded(findCheckBox(R.id.cbFilter).isChecked());

        int getDebrisIndex = AppState.currentSample.getSampleKitIncludes().indexOf(new SampleKitInclude(8));
        AppState.currentSample.getSampleKitIncludes().get(getDebrisIndex).setIncluded(findCheckBox(R.id.cbDebris).isChecked());

        int getOilIndex = AppState.currentSample.getSampleKitIncludes().indexOf(new SampleKitInclude(1));
        AppState.currentSample.getSampleKitIncludes().get(getOilIndex).setIncluded(findCheckBox(R.id.cbOil).isChecked());

        // Water content (4) and flash point (7) may be missing from the includes; they are
        // appended with fixed labels and the box's state.
        int getWaterInOilIndex = AppState.currentSample.getSampleKitIncludes().indexOf(new SampleKitInclude(4));
        if (getWaterInOilIndex != -1) {
            AppState.currentSample.getSampleKitIncludes().get(getWaterInOilIndex).setIncluded(findCheckBox(R.id.cbWaterInOil).isChecked());
        } else {
            AppState.currentSample.getSampleKitIncludes().add(new SampleKitInclude("Check Water Content", 4, findCheckBox(R.id.cbWaterInOil).isChecked()));
        }
        int getFlashPointIndex = AppState.currentSample.getSampleKitIncludes().indexOf(new SampleKitInclude(7));
        if (getFlashPointIndex != -1) {
            AppState.currentSample.getSampleKitIncludes().get(getFlashPointIndex).setIncluded(findCheckBox(R.id.cbFlashPoint).isChecked());
        } else {
            AppState.currentSample.getSampleKitIncludes().add(new SampleKitInclude("Check Flash Point", 7, findCheckBox(R.id.cbFlashPoint).isChecked()));
        }

        AppState.currentSample.setEngineHoursFilter(findEditText(R.id.editEngineHoursFilter).getText().toString());
        AppState.currentSample.setDebrisSump(findEditText(R.id.editDebrisSump).getText().toString());

        if (AppState.currentSample.getEngineOperationalProbs() == null) {
            AppState.currentSample.setEngineOperationalProbs(new ArrayList<Integer>());
        }

        RecommendationText.registerDescription("details", findCheckBox(R.id.cbNone).isChecked() + "");
        // The problem list is rebuilt on every call. None stores only code 1; otherwise, for
        // example, filter clogging and others give [2, 6].
        AppState.currentSample.getEngineOperationalProbs().clear();
        if (findCheckBox(R.id.cbNone).isChecked()) {
            AppState.currentSample.getEngineOperationalProbs().add(1);
        } else {

            if (findCheckBox(R.id.cbFilterClogging).isChecked()) {
                AppState.currentSample.getEngineOperationalProbs().add(2);
            }
            if (findCheckBox(R.id.cbOilPressure).isChecked()) {
                AppState.currentSample.getEngineOperationalProbs().add(3);
            }
            if (findCheckBox(R.id.cbChipDetector).isChecked()) {
                AppState.currentSample.getEngineOperationalProbs().add(4);
            }
            if (findCheckBox(R.id.cbVibration).isChecked()) {
                AppState.currentSample.getEngineOperationalProbs().add(5);
            }
            // The others text is stored only while Others is checked, so unchecking it leaves the
            // previously stored text in the sample.
            if (findCheckBox(R.id.cbOthers).isChecked()) {
                AppState.currentSample.getEngineOperationalProbs().add(6);
                AppState.currentSample.setEngineOperationProbsOthers(findEditText(R.id.editDetailsOfOther).getText().toString());
            }
        }

        AppState.currentSample.setOilHours(findEditText(R.id.editOilHours).getText().toString());
        AppState.currentSample.setOilAdded(findEditText(R.id.editOilLastSamples).getText().toString());
        // Stores null or the code -1 placeholder as well when no real brand has been picked;
        // validateForm rejects those only when oil is included.
        AppState.currentSample.setOilCode(selectedOilBrand);
        AppState.currentSample.setMaintenancePerformed(findEditText(R.id.editDescribeMaintenance).getText().toString());

        // Collapsed comments are not read, so the text stored earlier is kept.
        if (camExpanded) {
            AppState.currentSample.setOtherComments(findEditText(R.id.editTextCam).getText().toString());
        }

        if (!TextUtils.isEmpty(dateEdit.getText())) {
            AppState.currentSample.setSampleDate(dateEdit.getText().toString());
        }


    }


    /**
     * Confirms discarding the sample. Yes drops the sample; in a session with pending engines it
     * removes the current engine and either offers the next one through showSessionDialog(true) or
     * ends the session and goes home. The dialog keeps the default cancelable setting, so back
     * dismisses it like No.
     */
    private void showCancelDialog() {
        final Dialog dialog = new Dialog(SampleDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);
        dialog.setCanceledOnTouchOutside(false);


        Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_yes);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAction("Sample - Details - Cancel", "Sample - Details");
                dialog.dismiss();
                // The sample is dropped before any branch, so every Yes path discards the form.
                AppState.currentSample = null;
                Intent homeIntent = null;

                if (AppState.isLoggedIn) {
                    AppState.esnList.remove(AppState.activeEngine);
                    AppState.activeEngine = null;
                    if (AppState.esnList.size() > 0) {
                        showSessionDialog(true);
                        return;
                    } else {
                        AppState.isLoggedIn = false;
                        AppState.onBehalfEmails.clear();
                        // Ending the session on this path also clears the session token and the
                        // shipping fields.
                        AppState.sessionToken = "";
                        AppState.shippingAddress1 = "";
                        AppState.shippingAddress2 = "";
                        AppState.shippingCity = "";
                        AppState.shippingCompany = "";
                        AppState.shippingCountry = "";
                        AppState.shippingPostalCode = "";
                        AppState.shippingState = "";
                        homeIntent = new Intent(SampleDetailsActivity.this, HomeActivity.class);
                    }
                } else {
                    homeIntent = new Intent(SampleDetailsActivity.this, HomeActivity.class);
                }

                // homeIntent is set on every path that reaches here, because the session dialog
                // branch returns early.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_Action_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only sets the flag and closes the dialog; a request already in flight is not stopped, and
     * its response is handled by uploadImage under the rules of the flag.
     */
    private void cancelImageUpload() {
        uploadCancelled = true;
        uploadDialog.dismiss();
        trackAction("Sample - Details - cancel Image Upload", "Sample - Details");
    }

    /**
     * Called when None is checked, so that None stays exclusive of the specific problems.
     */
    private void uncheckOtherProblems() {
        findCheckBox(R.id.cbFilterClogging).setChecked(false);
        findCheckBox(R.id.cbOilPressure).setChecked(false);
        findCheckBox(R.id.cbChipDetector).setChecked(false);
        findCheckBox(R.id.cbVibration).setChecked(false);
        findCheckBox(R.id.cbOthers).setChecked(false);
    }

    /**
     * Called when any specific problem is checked, the other half of the None rule.
     */
    private void uncheckNoProblems() {
        findCheckBox(R.id.cbNone).setChecked(false);
    }


    /**
     * Sends the draft save and, on success, starts uploading the images that were only attached
     * locally. Without such images it goes straight to afterUploadsFinished(true). A failure or
     * permission denial shows the service's message and keeps the sample, so the user can save
     * again.
     */
    private void saveDraft() {

        showLoading();
        // The request carries the device key from PreferenceStore; the key returned on success
        // replaces it.
        SampleSubmitRequest draftRequest = new SampleSubmitRequest(SubmitMode.SAVE, PreferenceStore.getInstance().getDeviceKey(getBaseContext()), ApiVersion.V1);
        NetworkService.getInstance().request(draftRequest, new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                SampleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (response.getStatus() == ResponseCode.SUCCEED) {
                            // A successful save response is used as a SaveAndSubmitResponse to
                            // read the new device key.
                            PreferenceStore.getInstance().setDeviceKey(getBaseContext(), ((SaveAndSubmitResponse) response).getDeviceKey());
                            if (AppState.currentSample.getAttachments().size() > 0) {
                                pendingImages = new ArrayList<>();
                                for (Attachment attachment : AppState.currentSample.getAttachments()) {
                                    // Only attachments with status ATTACHED are sent; downloaded
                                    // or already uploaded images are skipped.
                                    if (attachment.getStatus().equals(Attachment.AttachmentStatus.ATTACHED)) {
                                        pendingImages.add(attachment);
                                    }
                                }
                                if (pendingImages.size() > 0) {
                                    // showUploadDialog must run first: it resets uploadIndex and
                                    // uploadCancelled, which uploadNextImage reads.
                                    showUploadDialog();
                                    uploadNextImage();
                                    return;
                                }
                            }
                            /// ESN check here
                            afterUploadsFinished(true);
                        } else if (response.getStatus() == ResponseCode.PERMISSION_DENIED || response.getStatus() == ResponseCode.FAILURE) {
                            // Only PERMISSION_DENIED and FAILURE show a message; other statuses
                            // only hide the loading indicator.
                            Toast.makeText(SampleDetailsActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Continues or ends the upload chain. It ends when uploadIndex is past the last image (with
     * two images, at index 2) or when the run was cancelled, and then either offers the next
     * session engine or shows the draft saved dialog; otherwise it sends the image at uploadIndex.
     */
    private void uploadNextImage() {
        if (uploadIndex > pendingImages.size() - 1 || uploadCancelled) {
            uploadDialog.dismiss();
            // Uploads are done or cancelled: move on to the next pending ESN or show the draft saved dialog.
            if (AppState.isLoggedIn) {
                AppState.esnList.remove(AppState.activeEngine);
                AppState.activeEngine = null;
                if (AppState.esnList.size() > 0) {
                    // There are more ESNs to save, so display the selection dialog.
                    showSessionDialog(false);
                    return;
                } else {
                    AppState.isLoggedIn = false;
                    AppState.onBehalfEmails.clear();
                }
            }
            showDraftSavedDialog();
        } else {
            uploadImage(pendingImages.get(uploadIndex));
        }
    }

    /**
     * Adapter callback that confirms and performs the removal of one image. Yes removes it from
     * the sample and refreshes the grid in place; the grid adapter already exists, because the
     * image was shown in it.
     */
    public void confirmImageDelete(final Attachment attachment) {
        final Dialog dialog = new Dialog(SampleDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_info);
        title.setText("Do you want to delete?");
        dialog.setCanceledOnTouchOutside(false);


        Button okButton = (Button) dialog.findViewById(R.id.dialog_Action_yes);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAction("Sample - Details - Cancel", "Sample - Details");
                dialog.dismiss();
                // Images that were not only attached locally go to the list of deleted attachments.
                if (!attachment.getStatus().equals(Attachment.AttachmentStatus.ATTACHED)) {
                    AppState.currentSample.getDeletedAttachments().add(attachment);
                }
                // Removed after the deleted-list step, so an image that already left the device is
                // both dropped from the form and recorded as deleted.
                AppState.currentSample.getAttachments().remove(attachment);

                RecyclerView list = (RecyclerView) findViewById(R.id.attachedDebrisImagesList);
                DebrisImageAdapter adapter = (DebrisImageAdapter) list.getAdapter();
                adapter.setDebrisImages(AppState.currentSample.getAttachments());
                adapter.notifyDataSetChanged();
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_Action_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onDownloadRequested(Attachment attachment, final int position) {
        // Builds the image request path from the sample's kit number and the attachment's index,
        // then loads the full image before opening the viewer.
        String imagePath = String.format("image?sampleKitNo=%s&imgId=%s", AppState.currentSample.getSampleKitNo(), attachment.getIndex());
        showLoading();
        NetworkService.getInstance().request(new PortalDefaultMethodRequest(imagePath, ApiVersion.V1), new ResponseListener() {
            @Override
            public void onResponse(final ResponseModel response) {
                SampleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The response to this request is used as an ImageDownloadResponse to
                        // reach the image bytes.
                        ImageDownloadResponse downloadResponse = (ImageDownloadResponse) response;
                        if (downloadResponse.getStatus() == ResponseCode.SUCCEED) {
                            byte[] imageBytes = downloadResponse.getImageBytes();
                            // BitmapFactory.decodeByteArray returns null for bytes it cannot
                            // decode, so the thumbnail may be null while the bytes are still kept.
                            Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                            attachment.setFileData(imageBytes);
                            attachment.setThumbnail(image);
                            attachment.setStatus(Attachment.AttachmentStatus.DOWNLOADED);
                            // The attachment is written back at the adapter's position, so that
                            // position must still match the attachment's place in the sample's
                            // list; the viewer is then opened at the same index.
                            AppState.currentSample.getAttachments().set(position, attachment);
                            SampleDetailsActivity.this.refreshAttachedImages();
                            Intent debrisDisplay = new Intent(SampleDetailsActivity.this, DebrisImageDisplayActivity.class);
                            debrisDisplay.putExtra("Index", position);
                            SampleDetailsActivity.this.startActivity(debrisDisplay);


                        } else if (downloadResponse.getStatus() == ResponseCode.FAILURE) {
                            Toast.makeText(SampleDetailsActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Called by SampleDatePickerFragment through the listener set in showDateDialog;
     * copyFormToSample picks up the text.
     */
    @Override
    public void onDateSelected(String date) {
        EditText editDate = (EditText) findViewById(R.id.editDate);
        editDate.setText(date);
    }

    /**
     * Opens the viewer at the tapped list index, the same index onDownloadRequested passes.
     */
    @Override
    public void onImageOpened(int index) {
        Intent imageDisplay = new Intent(SampleDetailsActivity.this, DebrisImageDisplayActivity.class);
        imageDisplay.putExtra("Index", index);
        startActivity(imageDisplay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only a completed capture refreshes the list, which is rebuilt from
        // AppState.currentSample's attachments.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            refreshAttachedImages();
        }
    }

    @Override
    public void onBackPressed() {
        // Back while an upload is running cancels the run first, then still leaves the screen with
        // the form copied into the sample.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            cancelImageUpload();
        } else {
            trackAction("Sample - Details - back", "Sample - Details");
        }
        // The form is copied into AppState.currentSample before leaving, so the entries remain
        // for the previous screen.
        copyFormToSample();
        super.onBackPressed();

    }

    /**
     * Keeps the form in line with the boxes: None and the specific problems exclude each other,
     * and the filter, oil and debris boxes show or hide their sections. It also runs when
     * initFormFields restores check states.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        hideKeyboard(this);
        switch (compoundButton.getId()) {
            case R.id.cbNone:
                if (isChecked) {
                    uncheckOtherProblems();
                }
                break;
            case R.id.cbFilter:
                findViewById(R.id.filterLayout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Unchecking the filter with no maintenance note announces the rule that
                // validateForm enforces later, and scrolls to the note at a fixed offset of 900.
                if (!isChecked && findEditText(R.id.editDescribeMaintenance).getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Filter analysis is required for SOAP program for accurate results. Please let us know the reason for not providing the filter analysis.", Toast.LENGTH_LONG).show();
                    scrollView.smoothScrollTo(0, 900);
                    findEditText(R.id.editDescribeMaintenance).requestFocus();
                }
                break;
            // Oil controls both the oil section and the special requests section.
            case R.id.cbOil:
                findViewById(R.id.oilLayout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                findViewById(R.id.specialRequestLayout).setVisibility(isChecked ? View.VISIBLE: View.GONE);
                break;
            case R.id.cbDebris:
                findViewById(R.id.debrisLayout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            // The four specific problems share one rule: checking any of them clears None.
            case R.id.cbOilPressure:
            case R.id.cbChipDetector:
            case R.id.cbFilterClogging:
            case R.id.cbVibration:
                if (isChecked) {
                    uncheckNoProblems();
                }
                break;
            // Others also clears None, and additionally shows or hides its details field.
            case R.id.cbOthers:
                if (isChecked) {
                    uncheckNoProblems();
                }
                findViewById(R.id.editDetailsOfOther).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs whether the activity is being recreated from a saved state.
        RecommendationText.registerDescription("detail", "instance:" + savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated from a saved state: go back to the home screen.
            Intent dashboardTransition = new Intent(getApplicationContext(), HomeActivity.class);
            dashboardTransition.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashboardTransition);
            finish();
            return;

        } else {
            setContentView(R.layout.activity_sample_details);
            // AppState.currentSample is dereferenced without a null check, so the activity must
            // be started with a profile already set. initFormFields and onResume rely on the same.
            sampleKitId = AppState.currentSample.getSampleKitNo();
            scrollView = (ScrollView) findViewById(R.id.details_scroll_view);
            Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
            setupToolbar(tb, true);
            // The home button shows a close icon; onOptionsItemSelected turns it into the cancel
            // confirmation.
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
            // The toolbar's save button is hidden on this screen; saving goes through
            // onSaveBtnClick.
            Button saveButton = (Button) tb.findViewById(R.id.btnSave);
            saveButton.setVisibility(View.GONE);
            tsoLayout = (TextInputLayout) findViewById(R.id.layout_TSO);
            tsnLayout = (TextInputLayout) findViewById(R.id.layout_TSN);
            initFormFields();
            trackScreen("Sample - Details");
            highlightStatusHeader();
            // Read here while the sample still exists, because showSessionDialog clears the sample
            // before it builds its message.
            esn = AppState.currentSample.getEngineSerialNumber();

            CustomFontButton attachButton = (CustomFontButton) findViewById(R.id.attach_Derbis);
            attachButton.setOnClickListener(attachClickListener);
        }

        // The date field takes no keyboard focus; a tap opens the date picker instead.
        dateEdit.setFocusable(false);
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(SampleDetailsActivity.this);
                showDateDialog(view);
            }
        });
    }

    /**
     * Runs the same calculator as the filter hours focus listener, but on every click and whatever
     * the state of AppState.isFirstRun.
     */
    public void onFilterCalculatorClick(View view) {

        if (!useTso) {
            calculateFilterHoursTsn();
        } else {
            RecommendationState rs = buildFilterResult();
            handleFilterResult(rs);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close icon asks for confirmation through showCancelDialog instead of leaving
        // directly.
        if (item.getItemId() == android.R.id.home) {
            trackAction("Sample - Details - Cancel", "Sample - Details");
            showCancelDialog();
        }
        // The superclass still receives the item after the dialog is shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle logging only; onStop does the same.
        RecommendationText.registerDescription("detail", "onPause instance:");
    }

    /**
     * Callback for the result from requesting the camera permission.
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
     * @see #requestCameraPermission()
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            RecommendationText.registerDescription("Sample - Details", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }


        // A granted permission launches the capture screen directly, so the user does not need to
        // tap attach again.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // We have permission to access the camera
            RecommendationText.registerDescription("Sample - Details", "Camera permission granted - initialize the camera source");

            // Launch the camera to capture a debris image
            Intent intent = new Intent(this, CaptureDebrisImageActivity.class);
            startActivityForResult(intent, cameraRequestCode);
            return;
        }

        // A denied or empty result is logged and answered with a dialog that points the user to
        // the settings; no capture starts.
        RecommendationText.registerDescription("Sample - Details", "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sample - Details")
                .setMessage("To function properly, App needs your permission. Go to Settings to allow permission for the Camera.")
                .setPositiveButton("OK", listener)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActionBar toolbar = getSupportActionBar();
        // The title shows the kit number prefixed with "Draft:" while AppState.isSyncing is set,
        // and "New:" otherwise.
        if (AppState.isSyncing) {
            toolbar.setTitle("Draft: " + AppState.currentSample.getSampleKitNo());
        } else {
            toolbar.setTitle("New: " + AppState.currentSample.getSampleKitNo());
        }
    }

    /**
     * Saving a draft needs only validateInputs, not the full validateForm, so an incomplete form
     * can still be stored.
     */
    public void onSaveBtnClick(View view) {
        if (validateInputs()) {
            copyFormToSample();
            trackAction("Sample - Details - save", "Sample - Details");
            saveDraft();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        RecommendationText.registerDescription("detail", "onStop instance:");
    }

    /**
     * Submitting needs the full validateForm before the form is copied and submitSample runs.
     */
    public void onSubmitBtnClick(View view) {
        hideKeyboard(this);
        if (validateForm(false)) {
            copyFormToSample();
            submitSample();
        }
    }

    /**
     * The fragment reports the picked date back through onDateSelected on this activity.
     */
    public void showDateDialog(View view) {
        DialogFragment newFragment = new SampleDatePickerFragment();
        ((SampleDatePickerFragment) newFragment).setListener(this);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Toggles the comments box and its arrow icon and keeps camExpanded in step, which decides
     * whether copyFormToSample reads the comments.
     */
    public void showHideCAM(View view) {
        if (!camExpanded) {
            camExpanded = true;
            camLayout.setVisibility(View.VISIBLE);
            camToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.up_arrow,0);
        } else {
            camExpanded = false;
            camLayout.setVisibility(View.GONE);
            camToggleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.down_arrow,0);
        }
    }
}
