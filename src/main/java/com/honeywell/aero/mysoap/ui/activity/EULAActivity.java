/*
 * Shows the bundled eula.html in a WebView inside a dialog-themed window. Pressing continue stores
 * "Eula Accepted" = true in the default SharedPreferences. The agree checkbox drives the continue
 * button through onCheckedChanged: clickable and blue when checked, grey and not clickable when
 * unchecked. When launched with isFromAbout true, the checkbox and continue button are hidden and
 * only the close button remains, so the text is shown read-only.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.logging.RecommendationText;

public class EULAActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Button continueButton;
    private CheckBox agreeCheckBox;
    private boolean fromAbout = false;

    public void acceptEULA(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Eula Accepted", true);
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor.commit();
        finish();
    }

    public void close(View view) {
        // Outside the about view, the close action does nothing; its button is hidden there
        // anyway.
        if (fromAbout)
            finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            continueButton.setClickable(true);
            continueButton.setTextColor(Color.parseColor("#1792e7"));
            continueButton.setBackgroundResource(R.drawable.border_button);
        } else {
            continueButton.setClickable(false);
            continueButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
            continueButton.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for the dialog style to take effect.
        setTheme(R.style.AppTheme_Dialog);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_eula);

        WebView myWebView = (WebView) findViewById(R.id.content_eula);
        myWebView.getSettings().setJavaScriptEnabled(true);
        RecommendationText.registerDescription("gg", "" + myWebView.isHorizontalFadingEdgeEnabled());
        myWebView.loadUrl("file:///android_asset/eula.html");

        agreeCheckBox = findCheckBox(R.id.checkBox_Agree);

        agreeCheckBox.setOnCheckedChangeListener(this);
        // If the box was already unchecked, this does not fire the listener, so the continue
        // button is disabled explicitly below.
        agreeCheckBox.setChecked(false);

        continueButton = (Button) findViewById(R.id.btnContinueEula);
        continueButton.setClickable(false);
        continueButton.setBackgroundColor(Color.parseColor("#d3d3d3"));

        // An empty state set matches any state, so order matters: checked is tried first and
        // everything else falls to grey.
        int[][] states = new int[][]{
                new int[]{ // checked
                        android.R.attr.state_checked
                },
                new int[]{ // unchecked
                }
        };

        int[] colors = new int[]{
                Color.parseColor("#1792e7"),  // checked
                Color.parseColor("#d3d3d3") // unchecked
        };

        CompoundButtonCompat.setButtonTintList(agreeCheckBox, new ColorStateList(states, colors));

        fromAbout = getIntent().getBooleanExtra("isFromAbout", false);
        ImageButton btnClose = (ImageButton) findViewById(R.id.btnCross);

        if (fromAbout) {
            findViewById(R.id.separator2).setVisibility(View.GONE);
            agreeCheckBox.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);

        } else {
            btnClose.setVisibility(View.GONE);
        }

        // On tablets the window is stretched to full size instead of dialog size.
        if (isTablet(getBaseContext())) {
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        trackScreen("EULA");
    }

    /**
     * Not calling the default Activity.onTouchEvent skips its close-on-touch-outside handling, so
     * touching outside the dialog window does not finish it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
