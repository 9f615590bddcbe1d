/*
 * Shows one attachment of the current sample full-screen, chosen by the "Index" extra, and tracks
 * back navigation from the toolbar and the back key. When rebuilt from saved state it routes to
 * HomeActivity and finishes instead.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;

public class DebrisImageDisplayActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        trackAction("Display Image Screen - Back", "Display Image Screen");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the capture screen, this uses only FLAG_ACTIVITY_CLEAR_TOP, with no new task.
        if (savedInstanceState != null) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
            return;
        }

        setContentView(R.layout.activity_debris_image_display);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
        getSupportActionBar().setTitle("Image Preview");

        Intent intent = getIntent();
        // Defaults to 0 and must be inside the attachment list, or get throws
        // IndexOutOfBoundsException.
        int index = intent.getIntExtra("Index", 0);

        ImageView imageView = (ImageView) findViewById(R.id.selectedDebrisImage);
        // Shows the thumbnail, which the capture screen sets to the same bitmap as the preview.
        imageView.setImageBitmap(AppState.currentSample.getAttachments()
                .get(index).getThumbnail());

        trackScreen("Display Image Screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            trackAction("Display Image Screen - Back", "Display Image Screen");

            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
