/*
 * Shows a settings list with "About" and "Google Analytics" entries through SettingsAdapter, and
 * hides the toolbar's save button because nothing here is saved. openAboutUs opens
 * AboutUsActivity; its position argument is not read. Back and Up both record the same "Settings -
 * back" analytics action before the screen closes.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.ui.adapter.SettingsAdapter;

import java.util.ArrayList;

/**
 * Setting Activity Class.
 */
public class SettingsActivity extends BaseActivity {

    private ArrayList<String> items = new ArrayList<>();
    private SettingsAdapter adapter;
    private ListView listView;

    public void openAboutUs(int position) {
        Intent newIntent = new Intent(this, AboutUsActivity.class);
        startActivity(newIntent);
    }

    @Override
    public void onBackPressed() {
        // Records the analytics action before the default back handling closes the screen.
        trackAction("Settings - back", "Settings");
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
        trackScreen("Settings");
        // The save button is looked up inside the toolbar view, which carries it in its layout.
        Button saveButton = (Button) toolbar.findViewById(R.id.btnSave);
        saveButton.setVisibility(View.GONE);

        items.add("About");
        items.add("Google Analytics");

        // Resource id 0 is passed along with the list; the rows come from items.
        adapter = new SettingsAdapter(this, 0, items);
        listView = (ListView) findViewById(R.id.listViewSettings);
        listView.setAdapter(adapter);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up records the same action as the back key, then closes the screen.
        if (id == android.R.id.home) {
            trackAction("Settings - back", "Settings");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
