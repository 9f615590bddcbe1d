/*
 * Lets the user attach one image to the current sample, either by taking a photo with the camera
 * previewed on a SurfaceView or by choosing one through a content chooser. Both paths fill the
 * single Attachment in debrisImage, in pictureCallback or onActivityResult, give it a default
 * "imageN" name, and then call showConfirmScreen. The confirm button added there only stores the
 * attachment in AppState.currentSample, and returns RESULT_OK, once a non-empty caption that no
 * existing attachment uses has been entered. Each ImageButton's tag holds the action its next tap
 * performs, and the click listeners switch on that tag. The button handlers all use the camera
 * that setupCamera opens during onCreate.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureDebrisImageActivity extends BaseActivity implements
        SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceView surfaceView;
    private ImageView selectedImageView;
    private ImageButton flashButton;
    private ImageButton captureButton;
    private ImageButton galleryButton;
    /**
     * Created in onCreate and overwritten by whichever capture path ran last; it joins the
     * sample's attachment list only when the caption is confirmed.
     */
    private Attachment debrisImage;
    /**
     * Each tag value is distinct so one switch can tell the actions apart. The flash tags name the
     * action a tap performs, not the current state: a button tagged flashOffTag shows the "on"
     * icon and turns the flash off when tapped.
     */
    private final int flashOffTag = 0;
    private final int flashOnTag = 1;
    private final int doneTag = 2;
    private final int retakeTag = 3;
    private final int galleryTag = 5;
    private final int confirmTag = 7;
    /**
     * Matched in onActivityResult to recognise the chooser's reply.
     */
    private final int galleryRequestCode = 101;
    private String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Shared by the gallery button and the confirm button; the tag set on the pressed button picks
     * the branch.
     */
    private final View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton button = (ImageButton) v;

            int tag = (int) button.getTag();

            switch (tag) {
                case galleryTag:
                    // Get an image from the gallery..
                    if (ActivityCompat.checkSelfPermission(CaptureDebrisImageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        photoPickerIntent.setType("image/*");

                        startActivityForResult(Intent.createChooser(photoPickerIntent, "SelectedImagePath"), galleryRequestCode);
                    } else {
                        ActivityCompat.requestPermissions(CaptureDebrisImageActivity.this, storagePermissions, 90);
                    }
                    break;
                case confirmTag:
                    EditText captionText = (EditText) findViewById(R.id.editCaption);
                    String caption = captionText.getText().toString();

                    // An empty caption keeps the user on the confirm screen with a toast.
                    if (TextUtils.isEmpty(caption)) {
                        Toast.makeText(CaptureDebrisImageActivity.this, "Please Enter the Caption.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The check ignores case, so "Crack" is rejected when an attachment named
                        // "crack" exists.
                        if (!isCaptionTaken(caption)) {
                            trackAction("Image Select Screen - Set Caption",
                                    "Image Select Screen");

                            // The caption replaces the default "imageN" name set when the image
                            // was taken or chosen.
                            debrisImage.setName(caption);
                            debrisImage.setStatus(Attachment.AttachmentStatus.ATTACHED);
                            AppState.currentSample.getAttachments()
                                    .add(debrisImage);
                            // The Intent carries no extras; the new attachment reaches other
                            // screens only through AppState.currentSample.
                            setResult(Activity.RESULT_OK, new Intent());
                            finish();
                        } else {
                            Toast.makeText(CaptureDebrisImageActivity.this, "Please Enter the unique Caption.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    };

    private boolean imageFromGallery = false;

    /**
     * Returns true when any attachment of the current sample has the same name, ignoring case. A
     * null or empty list gives false.
     */
    private boolean isCaptionTaken(String caption) {
        boolean isCaptionExists = false;

        if (AppState.currentSample.getAttachments() != null) {
            if (AppState.currentSample.getAttachments().size() <= 0) {
                return isCaptionExists;
            }

            for (Attachment media : AppState.currentSample.getAttachments()) {
                if (media.getName().toLowerCase().
                        equalsIgnoreCase(caption.toLowerCase())) {
                    isCaptionExists = true;
                    break;
                }
            }
        }
        return isCaptionExists;
    }

    /**
     * Swaps the visible panel and turns btnKitNumber into the confirm button by giving it
     * confirmTag and mainClickListener. It also stops the camera preview and retitles the toolbar.
     */
    private void showConfirmScreen() {
        findViewById(R.id.relativeLayout2).setVisibility(View.INVISIBLE);
        findViewById(R.id.relativeLayout3).setVisibility(View.VISIBLE);
        ImageButton confirmBtn = (ImageButton) findViewById(R.id.btnKitNumber);
        confirmBtn.setTag(confirmTag);
        confirmBtn.setOnClickListener(mainClickListener);
        camera.stopPreview();
        getSupportActionBar().setTitle("Confirm Image");
    }

    /**
     * Handles the flash button and the doneTag case. A RuntimeException from the camera calls is
     * reported through RecommendationText instead of escaping the click.
     */
    private final View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ImageButton button = (ImageButton) v;
                Camera.Parameters parameters;

                int tag = (int) button.getTag();

                switch (tag) {
                    case flashOffTag:
                        trackAction("Image Select Screen - FLASH OFF",
                                "Image Select Screen");

                        // The tag and the icon change together, so the next tap takes the opposite
                        // action.
                        button.setTag(flashOnTag);

                        button.setImageDrawable(getResources().getDrawable(R.mipmap.flash_off_image));

                        parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);

                        // The preview is restarted after the new parameters are applied.
                        camera.startPreview();
                        break;
                    case flashOnTag:
                        trackAction("Image Select Screen - FLASH ON",
                                "Image Select Screen");

                        // Without flash hardware it shows a toast and returns before the tag
                        // changes, so the button stays set to try turning the flash on.
                        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            Toast.makeText(CaptureDebrisImageActivity.this, "Flash Not Available",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        button.setTag(flashOffTag);

                        button.setImageDrawable(getResources().getDrawable(R.mipmap.flash_on_image));

                        parameters = camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        camera.setParameters(parameters);

                        camera.startPreview();
                        break;
                    case doneTag:
                        // Leaves a chosen image and goes back to the live camera: it hides the
                        // image view, restarts the preview, resets the buttons and restores the
                        // title.
                        imageFromGallery = false;
                        selectedImageView.setVisibility(View.INVISIBLE);
                        surfaceView.setVisibility(View.VISIBLE);
                        camera.startPreview();
                        refreshButtons();
                        getSupportActionBar().setTitle("Attach Image");
                        break;
                }
            } catch (RuntimeException ex) {
                RecommendationText.registerDescription("Image Select Screen", ex.getMessage());
            }
        }
    };

    /**
     * Syncs the flash button with the camera's current flash mode. With flash hardware and any
     * mode other than off, for example "auto", the button shows the on icon and is tagged to turn
     * the flash off. Otherwise it shows the off icon and is tagged to turn it on. It then re-tags
     * the gallery button and shows the capture button.
     */
    private void refreshButtons() {
        Camera.Parameters parameters = camera.getParameters();

        // set the proper flash icon..
        if ((getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH))
                && (!parameters.getFlashMode().equals(
                Camera.Parameters.FLASH_MODE_OFF))) {
            flashButton.setImageDrawable(getResources().getDrawable(R.mipmap.flash_on_image));
            flashButton.setTag(flashOffTag);
        } else {
            flashButton.setImageDrawable(getResources().getDrawable(R.mipmap.flash_off_image));
            flashButton.setTag(flashOnTag);
        }

        galleryButton.setImageDrawable(getResources().getDrawable(R.mipmap.folder));
        galleryButton.setTag(galleryTag);

        captureButton.setVisibility(View.VISIBLE);
    }

    /**
     * Passed as the JPEG callback of takePicture, so data holds the compressed picture. One
     * decoded bitmap serves as both the thumbnail and the preview.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (debrisImage == null) {
                debrisImage = new Attachment(CaptureDebrisImageActivity.this);
            }

            debrisImage.setFileData(data);

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            debrisImage.setThumbnail(bitmap);
            debrisImage.setPreview(bitmap);
            // The default name counts existing attachments: with 2 already attached it becomes
            // "image3".
            debrisImage.setName("image" + (AppState.currentSample
                    .getAttachments().size() + 1));
            showConfirmScreen();
        }
    };

    /**
     * Capture is asynchronous: the result arrives later in pictureCallback. Exceptions thrown by
     * takePicture are logged instead.
     */
    private View.OnClickListener captureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                trackAction("Image Select Screen - Capture Image", "Image Select Screen");
                camera.takePicture(null, null, pictureCallback);
            } catch (RuntimeException ex) {
                RecommendationText.registerDescription("Image Select Screen", ex.getMessage());
            }
        }
    };

    /**
     * Copies the whole stream into a byte array. max only sizes the chunk buffer used by each read
     * call, not the total length returned.
     */
    public byte[] readStream(InputStream inputStream, int max)
            throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[max];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Opens the default camera and registers this activity as the surface callback, so the preview
     * starts in surfaceCreated once the surface exists. It binds the three bottom buttons, then
     * calls refreshButtons to set their tags from the camera's flash mode.
     */
    void setupCamera() {
        camera = Camera.open();

        surfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);
        surfaceView.getHolder().addCallback(this);

        selectedImageView = (ImageView) findViewById(R.id.selectedImgView);

        flashButton = (ImageButton) findViewById(R.id.btnLeft);
        flashButton.setOnClickListener(flashClickListener);

        captureButton = (ImageButton) findViewById(R.id.btnCenter);
        captureButton.setOnClickListener(captureClickListener);

        galleryButton = (ImageButton) findViewById(R.id.btnRight);
        galleryButton.setOnClickListener(mainClickListener);

        refreshButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chooser's reply is handled; a cancelled choice just clears imageFromGallery.
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                trackAction("Image Select Screen - Select image from Gallery",
                        "Image Select Screen");

                Uri selectedImage = data.getData();
                try {
                    imageFromGallery = true;

                    // The bitmap is used for display and the thumbnail, while rawData keeps the
                    // file's own bytes. The bitmap's byte count only sizes the read buffer.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    byte[] rawData = readStream(
                            imageStream,
                            bitmap.getByteCount());
                    imageStream.close();
                    ContentResolver contentResolver = this.getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The extension comes from the resolver's MIME type, for example image/jpeg
                    // gives jpg.
                    String fileExt = mime.getExtensionFromMimeType(contentResolver.getType(selectedImage));
                    debrisImage.setMimeType(contentResolver.getType(selectedImage));
                    debrisImage.setExtension(fileExt);
                    debrisImage.setThumbnail(bitmap);
                    debrisImage.setFileData(rawData);
                    debrisImage.setPreview(bitmap);

                    debrisImage.setName("image" + (AppState.currentSample
                            .getAttachments().size() + 1));

                    // The chosen bitmap replaces the camera surface before the confirm panel
                    // appears.
                    surfaceView.setVisibility(View.INVISIBLE);
                    selectedImageView.setVisibility(View.VISIBLE);

                    selectedImageView.setImageBitmap(bitmap);
                    showConfirmScreen();
                } catch (IOException ex) {
                    // On a read failure the error is logged and the confirm screen is not shown,
                    // although imageFromGallery is already true.
                    RecommendationText.registerDescription("Image Select Screen", ex.getMessage());
                }
            } else {
                imageFromGallery = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        trackAction("Image Select Screen - Back", "Image Select Screen");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecommendationText.registerDescription("capture", "instance: "
                + savedInstanceState);

        // When the activity is rebuilt from saved state, it sends the user to HomeActivity in a
        // new task with clear-top and finishes, so the camera is never opened.
        if (savedInstanceState != null) {
            Intent intent = new Intent(getApplicationContext(),
                    HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            return;
        }

        setContentView(R.layout.debris_image_capture_activity);

        // Each visit starts with a fresh attachment.
        debrisImage = new Attachment(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black_overlay));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
        getSupportActionBar().setTitle("Attach Image");

        trackScreen("Image Select Screen");

        setupCamera();

        // Request storage access when neither read nor write permission is granted
        if ((ActivityCompat.checkSelfPermission(this, Manifest
                .permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this,
                Manifest
                        .permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            // Uses the same request code 90 as the gallery button, so onRequestPermissionsResult
            // treats both requests alike.
            ActivityCompat.requestPermissions(this, new String[]{Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE}, 90);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned before opening the camera.
        if (camera != null) {
            camera.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            trackAction("Image Select Screen - Back", "Image Select Screen");

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecommendationText.registerDescription("capture", "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 90) {
            // Received permission result for Storage permission.

            // Check if the only required permission has been granted
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.d("imageattach", "Gallery permission granted");

            } else {
                // Permission not granted.

                Log.e("imageattach", "Permission not granted: results len = " + grantResults.length
                        + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

                // The dialog only closes itself; the user must change settings manually.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                new AlertDialog.Builder(this)
                        .setTitle("imageattach")
                        .setMessage("To function properly, App needs your permission. Go to Settings to allow permission for the Gallery.")
                        .setPositiveButton("OK", listener)
                        .show();
            }

        } else {
            Log.d("imageattach", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        RecommendationText.registerDescription("capture", "onStop");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // setRotation marks the saved picture as rotated 90 degrees, while
                // setDisplayOrientation rotates only the on-screen preview for portrait use.
                parameters.setRotation(90);
                camera.setParameters(parameters);

                camera.setDisplayOrientation(90);
                surfaceView.setZOrderMediaOverlay(true);
                camera.setPreviewDisplay(holder);
                // This is where the preview first starts; the flash and done handlers restart it
                // later.
                camera.startPreview();
            }
        } catch (IOException ex) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
