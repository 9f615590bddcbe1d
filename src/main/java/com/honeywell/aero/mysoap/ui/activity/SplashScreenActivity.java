/*
 * Acts as the launch screen: it reads whether profile setup is still pending, clears the stored
 * access token and its issue and expiry values, then checks the device for root. A rooted device
 * gets a blocking dialog, and its only way out sends the user to the home screen and closes this
 * activity. Otherwise, after one second, it opens either the profile screen or the home screen and
 * finishes, so the back button does not return here.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.logging.RootDetector;
import com.honeywell.aero.mysoap.ui.MyApplication;

public class SplashScreenActivity extends Activity {

    /**
     * Builds a message dialog with no title and no icon that cannot be closed by back or by an
     * outside touch, so its OK button is the single exit. OK launches the launcher home screen in
     * a new task and finishes this activity.
     */
    public void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(SplashScreenActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.imgSuccess).setVisibility(View.GONE);
        dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        final TextView txtdialog = dialog.findViewById(R.id.dialog_info);
        txtdialog.setText(message);
        dialog.findViewById(R.id.dialog_Action_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults to true, so an install with no stored value goes to the profile screen.
        boolean profileSetup =  sharedPref.getBoolean(getString(R.string.profile_setup), true);

        // Reset the stored token and its validity
        PreferenceStore.getInstance().setAccessToken(MyApplication.getInstance().getApplicationContext(), "");
        // Both timing values are overwritten with -1 alongside the empty token, so no values from
        // an earlier session survive a launch.
        PreferenceStore.getInstance().setIssuedDate(MyApplication.getInstance().getApplicationContext(), Long.parseLong("-1"));
        PreferenceStore.getInstance().setTokenExpiryInterval(MyApplication.getInstance().getApplicationContext(), Long.parseLong("-1"));

        //show the message, if device is rooted
        RootDetector rootDetector = new RootDetector();
        // Only the non-rooted branch schedules navigation; on a rooted device the dialog is the
        // whole outcome.
        if(rootDetector.isRooted(this.getApplicationContext())){
            showMessageDialog("This device is rooted. Application access cannot be allowed due to security concerns.");
        }else {
            // The one-second delay keeps the splash layout on screen; calling finish() after
            // startActivity drops this screen from the back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent activity;
                    if (profileSetup)
                        activity = new Intent(SplashScreenActivity.this, ProfileActivity.class);
                    else
                        activity = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    startActivity(activity);
                    finish();
                }
            }, 1000);
        }
    }
}
