/*
 * Gates access to a saved draft by engine serial number. The typed ESN is compared with
 * AppState.selectedSample. Only on a match does it open SampleIdentifyActivity, passing the
 * barcode from the launching Intent and showDraft true, and then finish. The cancel and back
 * actions just finish.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;

public class DraftActivity extends BaseActivity {
    private String barcode;
    private EditText esnEditText;

    public void onAccessDraftClicked(View view) {
        // Empty input or a mismatch shows a toast and stays here. The match ignores case, so
        // "abc123" accepts "ABC123".
        if (esnEditText.getText().toString().isEmpty()
                || !esnEditText.getText().toString().equalsIgnoreCase(AppState.selectedSample.getEngineSerialNumber())) {
            Toast.makeText(this, "ESN doesn't match.Please try again.", Toast.LENGTH_SHORT).show();
        } else {
            trackAction("Draft found Screen - Accessed Draft",
                    "Draft found Screen");
            Intent intent = new Intent(this, SampleIdentifyActivity.class);
            intent.putExtra("barcode", barcode);
            intent.putExtra("showDraft", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Set before the next screen starts, so it sees the flag from its first lifecycle
            // call.
            AppState.isFirstRun = true;

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        trackAction("Draft found Screen - Back", "Draft found Screen");

        finish();
    }

    public void onCancelBtnClicked(View view) {
        trackAction("Draft found Screen - Cancel Draft",
                "Draft found Screen");

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_draft_found);

        esnEditText = (EditText) findViewById(R.id.editESN);
        barcode = getIntent().getStringExtra("barcode");

        trackScreen("Draft found Screen");
    }
}
