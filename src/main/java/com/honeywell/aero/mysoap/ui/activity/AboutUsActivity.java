/*
 * Shows a read-only about screen as rows of titles and values. onCreate fills two parallel lists,
 * the row titles and the app name plus the version read from the package manager, and binds both
 * to the list view through an AboutAdapter. The shared toolbar layout is reused with its save
 * button hidden. The back key and the toolbar's up arrow both log the same analytics action before
 * closing. openEula starts the license screen with a flag marking this screen as the caller.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.ui.adapter.AboutAdapter;

import java.util.ArrayList;

public class AboutUsActivity extends BaseActivity {

	private AboutAdapter adapter;
	private ListView listView;
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();

	public void openEula(int i) {
		Intent intent = new Intent(this, EULAActivity.class);
		intent.putExtra("isFromAbout", true);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		trackAction("About Us - back", "About Us");
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		setupToolbar(toolbar, true);
		// getSupportActionBar only returns this toolbar after setupToolbar has installed it, so
		// the custom arrow icon must be set after that call.
		getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);

		trackScreen("About Us");

		Button btn = (Button) toolbar.findViewById(R.id.btnSave);
		btn.setVisibility(View.GONE);
		TextView textView = (TextView) findViewById(R.id.textTitle);

		titles.add("App Name");
		titles.add("Software Version");
		titles.add("End User License Agreement");
		values.add("GoDirect SOAP");

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Example: versionName "2.1" and versionCode 14 give "2.1(14)". It sits at index 1,
			// beside the "Software Version" title, and the license row has no value entry.
			String version = pInfo.versionName +"("+pInfo.versionCode+")";
			values.add(version);

		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, no version is added and the error message is recorded under
			// this screen's name.
			RecommendationText.registerDescription("About Us", e.getMessage());
		}
		adapter = new AboutAdapter(this, 0, titles, values);

		listView = (ListView) findViewById(R.id.listViewSettings);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			trackAction("About Us - back", "About Us");
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

}
