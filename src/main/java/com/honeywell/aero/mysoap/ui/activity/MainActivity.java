/*
 * Shows the activity_main layout and keeps no state of its own.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.honeywell.aero.mysoap.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
    }
}
