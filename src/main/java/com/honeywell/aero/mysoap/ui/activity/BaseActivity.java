/*
 * Supplies shared behaviour for the app's activities. onCreate builds one non-cancelable progress
 * dialog and fetches the analytics tracker from the application object, and the progress and
 * tracking helpers use those two fields, so subclasses must call super.onCreate before any of
 * them. Touch dispatch hides the soft keyboard when a tap ends outside the focused text field.
 * validateInputs walks the content view for the first EditText carrying an error. The remaining
 * helpers are casting shortcuts around findViewById.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.honeywell.aero.mysoap.ui.MyApplication;

/**
 * A base activity containing common methods for other activities.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Depth-first search in child order that returns the first EditText with an error set and null
	 * if there is none. Example: a layout holding field A (no error) then field B (error) returns
	 * B before any later siblings of that layout are looked at.
	 */
	private EditText findInvalidEditText(ViewGroup parent) {
        EditText et = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof EditText) {
                EditText et1 = (EditText) v;
                if (et1.getError() != null) {
                    et = et1;
                    break;
                }
            } else if (v instanceof ViewGroup) {
                et = findInvalidEditText((ViewGroup) v);
                if (et != null) {
                    break;
                }
            }
        }
        
        return et;
    }
	
	private ProgressDialog progressDialog;

	public static void hideKeyboard(Activity activity) {
		InputMethodManager  imm = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
		 //Find the currently focused view, so we can grab the correct window token from it.
		 View view =   activity.getCurrentFocus();
		 // With nothing focused, a new View stands in so there is still a view to ask for a window
		 // token.
		 if (view ==  null) {
			 view = new  View(activity); 
		 }
		 
		 imm.hideSoftInputFromWindow(view.getWindowToken(),  0);
	}

	public static boolean isTablet(Context context) {
		// The size bits are masked out of screenLayout, so large and extra-large screens count as
		// tablets and small or normal ones do not.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Bounds are in screen coordinates, matching the raw touch coordinates in dispatchTouchEvent.
	 * Example: a 200x50 field at (40, 300) gives left 40, top 300, right 240, bottom 350.
	 */
	protected Rect getEditTextBounds(EditText editText) {
		Rect outRect = new Rect();
		int[] location = new int[2];

		editText.getLocationOnScreen(location);

		outRect.left =location[0];
		outRect.top = location[1];
		outRect.right =location[0]+editText.getWidth();
		outRect.bottom =location[1]+editText.getHeight();

		return outRect;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per activity and reused by every show and hide call; hideLoading restores
		// this default text after showProgress has changed it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		tracker = ((MyApplication) getApplication()).getDefaultTracker();
	}

	/**
	 * Set in onCreate; trackScreen and trackAction dereference it, so they work only after
	 * super.onCreate has run.
	 */
	protected Tracker tracker;

	/**
	 * The nested finders look up the parent first and search only its subtree, which selects the
	 * right child when the same child id appears in several included layouts. A parent id not in
	 * the layout makes the chained call throw a NullPointerException.
	 */
	public EditText findNestedEditText(int ParentId, int childId) {
		return (EditText) findViewById(ParentId)
				.findViewById(childId);
	}

	public Button findNestedButton(int ParentId, int childId) {
		return (Button) findViewById(ParentId)
				.findViewById(childId);
	}

	public TextView findNestedTextView(int ParentId, int childId) {
		return (TextView) findViewById(ParentId)
				.findViewById(childId);
	}

	public CheckBox findCheckBox(int Id) {
		return (CheckBox) findViewById(Id);
	}

	public RelativeLayout findRelativeLayout(int Id) {
		return (RelativeLayout) findViewById(Id);
	}

	public LinearLayout findLinearLayout(int Id) {
		return (LinearLayout) findViewById(Id);
	}

	public ImageButton findNestedImageButton(int ParentId, int childId) {
		return (ImageButton) findViewById(ParentId)
				.findViewById(childId);
	}

	public EditText findEditText(int Id) {
		return (EditText) findViewById(Id);
	}

	public TextView findTextView(int Id) {
		return (TextView) findViewById(Id);
	}

	@Override
	public void setContentView(int layoutId) {
		super.setContentView(layoutId);
	}

	public void trackScreen(String screeName) {
		// The screen name stays set on the shared tracker and also applies to later hits.
		tracker.setScreenName(screeName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void trackAction(String action, String screenName) {
		tracker.setScreenName(screenName);
		// Events go out under the fixed category "Action", and the given screen name replaces the
		// one stored on the tracker.
		tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(action).build());
	}

	public void showProgress(String msg) {
		// The text is changed even when the dialog is already showing, so a running dialog can be
		// relabelled; show is called only once.
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void showLoading() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// A loading dialog still showing would outlive this activity's window.
		hideLoading();
		super.onDestroy();
	}

	public void hideLoading() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog.setMessage("Loading...");

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The views handle the event first, so focus changes caused by this touch are already
		// visible to getCurrentFocus below.
		boolean ret = super.dispatchTouchEvent(ev);

		View v = getCurrentFocus();
		// Screen coordinates, like the bounds from getEditTextBounds.
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();

		// Hide the keyboard when the touch ends outside the focused edit text.
		if (v instanceof EditText) {
			View w = getCurrentFocus();
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& !getEditTextBounds((EditText) w).contains(x, y)) {

				
				InputMethodManager  imm = (InputMethodManager)
						getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(),  0);
			}
		}

		return ret;
	}



	public void setupToolbar(Toolbar toolbar, boolean showbackArrow) {

		// setSupportActionBar must come before getSupportActionBar, which then returns the action
		// bar for this toolbar.
		super.setSupportActionBar(toolbar);
		if (showbackArrow) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}

	/**
	 * On the first field with an error, this shows a short toast, moves focus to that field and
	 * returns false so the caller can stop; otherwise it returns true.
	 */
	public boolean validateInputs() {
        EditText et = findInvalidEditText((ViewGroup) findViewById(android.R.id.content));
        if (et != null) {
            Toast.makeText(this,
                    "Inputs are incorrect or missing. Please check the entries.",
                    Toast.LENGTH_SHORT).show();
            et.requestFocus();

            return false;
        }

        return true;
    }
}
