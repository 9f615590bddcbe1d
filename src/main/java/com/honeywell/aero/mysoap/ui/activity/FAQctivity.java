/*
 * Shows the FAQ as an expandable list, with one group for each key of the map from
 * FaqContent.getFaqs and that key's strings as its children. Whenever a group other than the last
 * expanded one opens, the listener collapses the previous one, so tapping through the questions
 * leaves only the newest answer open.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.model.FaqContent;
import com.honeywell.aero.mysoap.ui.adapter.FaqAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FAQctivity extends BaseActivity {

    private ExpandableListView expandableListView;
    private ExpandableListAdapter expandableAdapter;
    private HashMap<String, List<String>> childItems;
    private List<String> groupTitles;

    @Override
    public void onBackPressed() {
        trackAction("FAQ - back", "FAQ");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fqa);

        //Setup toolbar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Button saveButton = (Button) toolbar.findViewById(R.id.btnSave);
        saveButton.setVisibility(View.GONE);
        toolbar.setTitle("FAQ");
        setupToolbar(toolbar, true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
        trackScreen("FAQ");

        //Get the list view from UI.
        expandableListView = (ExpandableListView) findViewById(R.id.fqaListView);

        //Initialize and set Expandable ListView adapter.
        childItems = FaqContent.getFaqs();
        // Group order follows the key iteration order of the returned map, and the adapter looks
        // up each group's children in the same map by its title.
        groupTitles = new ArrayList<>(childItems.keySet());
        expandableAdapter = new FaqAdapter(this, groupTitles, childItems);
        expandableListView.setAdapter(expandableAdapter);

        //Implement Group expand listener to collapse all other groups, if a particular group expands.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Kept inside the listener so it survives between expand events; -1 means that no
            // group has been expanded yet.
            private int lastExpandedGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {

                // Re-expanding the group that is already recorded skips the collapse, so the group
                // just opened is never collapsed.
                if (groupPosition != lastExpandedGroup) {
                    expandableListView.collapseGroup(lastExpandedGroup);
                }
                lastExpandedGroup = groupPosition;
            }
        });
    }

    /**
     * Handle toolbar events + button click
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toolbar's up arrow is tracked with the same action name as the back key and then
        // closes the screen.
        if(item.getItemId() == android.R.id.home){

            trackAction("FAQ - back", "FAQ");
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
