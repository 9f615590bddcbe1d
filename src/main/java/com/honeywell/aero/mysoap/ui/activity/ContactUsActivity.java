/*
 * Shows the contact-us text under a toolbar titled "Contact Us" with a back arrow. Tapping the
 * arrow, which is the home item, finishes the screen and returns to the one that started it.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.honeywell.aero.mysoap.R;

/**
 * Shows the contact text from the layout's string resource. Opened from the Home drawer.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Contact Us");
        setupToolbar(toolbar, true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity but still falls through to the superclass, whose
        // result is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
