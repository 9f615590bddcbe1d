/*
 * Base class for the Robolectric screen tests. Before each test it makes sure a portal server is
 * running and points the portal.url property at it. It also provides helpers that store a finished
 * first-run profile, clear the static AppState fields, fetch and cache the equipment hierarchy,
 * and drive screens, dialogs and spinners. Helpers that click something idle the main looper
 * afterwards, so posted work runs before the test asserts. Anything that depends on a portal reply
 * goes through waitUntil, which keeps pumping the main looper until the result shows up.
 */
package com.honeywell.aero.mysoap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.preference.PreferenceManager;

import com.honeywell.aero.mysoap.api.EquipmentHierarchyRequest;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.model.FleetInfo;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the replacement portal server, which the
 * {@code portal.url} setting points the app's two hosts at.
 */
public abstract class AppTestBase {
    /**
     * Started on first use and then reused by later tests that share this static field.
     */
    protected static PortalServer server;

    /** Per test: a test in another graphics mode runs in another sandbox, with its own server. */
    @Before
    public void startServer() {
        if (server == null) {
            server = PortalServer.start(0);
        }
        // Set on every test, not only when the server starts, because a test may point the
        // property somewhere else and the next test must get this server back.
        System.setProperty("portal.url", server.getBaseUrl());
    }

    /**
     * What a finished first run leaves behind: the EULA accepted, the profile stored through the
     * app's DAO and the profile-setup flag off, so the splash routes to HomeActivity.
     */
    public static void setUpProfile() {
        Context context = RuntimeEnvironment.getApplication();
        // Thirteen values in the order the profile screen's fields are listed in the tests:
        // company, first, middle and last name, email, two address lines, city, postal code,
        // state, country, mobile and fax. The middle name, second address line and fax are left
        // empty.
        String[] values = {"Acme Air", "Jane", "", "Doe", "jane@acme.example", "1 Main St", "", "Phoenix",
                "85001", "AZ", "United States", "5551234567", ""};
        MySoapDao dao = new MySoapDao(context);
        dao.openDatabase();
        dao.insertProfile(values, 1);
        // commit() writes synchronously, so both flags are already stored when the next screen
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.profile_setup), false)
                .putBoolean("Eula Accepted", true).commit();
    }

    /** Empties the app's in-memory sample, session and cache fields, as a new process starts with them. */
    public static void resetAppState() {
        AppState.currentSample = null;
        AppState.selectedSample = null;
        AppState.engineDetails = null;
        AppState.engineTypeList = null;
        AppState.oilCodeList = null;
        AppState.labLocationList = null;
        AppState.activeAircraft = null;
        AppState.activeEngine = null;
        AppState.esnList = null;
        AppState.isLoggedIn = false;
        AppState.isSyncing = false;
    }

    /** The message of the dialog shown last, or null when no dialog with one is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog == null ? null : dialog.findViewById(R.id.dialog_info);
        return info == null || !dialog.isShowing() ? null : info.getText().toString();
    }

    /** Runs the main looper until the condition holds; portal replies arrive on other threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // A 20-second budget. The condition is checked before each pass, so one that already holds
        // costs only the final idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Idling runs whatever a background reply has posted to the main looper. The 20 ms
            // sleep gives other threads time to post it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition turns true, so work queued alongside it also runs
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The equipment hierarchy (engine types and models) as the app caches it after asking the portal. */
    public static void cacheEquipmentHierarchy() {
        AtomicReference<ResponseModel> reply = new AtomicReference<>();
        // reply::set stores the response on whatever thread delivers it. The AtomicReference makes
        // that value visible to the polling thread.
        NetworkService.getInstance().request(new EquipmentHierarchyRequest(ApiVersion.V1), reply::set);
        waitUntil("equipment hierarchy", () -> reply.get() != null);
        ((EngineTypeList) reply.get().getData()).save(RuntimeEnvironment.getApplication());
    }

    /** The aircraft and engines stored in the app's database. */
    public static List<FleetInfo> storedFleet() {
        Context context = RuntimeEnvironment.getApplication();
        MySoapDao dao = new MySoapDao(context);
        dao.openDatabase();
        List<FleetInfo> fleet = dao.getFleetWithEngines(context);
        dao.close();
        return fleet;
    }

    /** Picks the spinner entry with this name (engine type, model or oil brand). */
    public static void select(View view, String label) {
        Spinner spinner = (Spinner) view;
        // Waits first for the entry to appear, because the spinner may only be filled after a
        // portal reply or an earlier selection. It then selects the entry and waits until the
        // spinner reports that position.
        waitUntil("choice " + label, () -> indexOf(spinner.getAdapter(), label) >= 0);
        spinner.setSelection(indexOf(spinner.getAdapter(), label));
        waitUntil("selected " + label, () -> spinner.getSelectedItemPosition() == indexOf(spinner.getAdapter(), label));
    }

    /**
     * Returns -1 when the adapter is null or no item's name matches. With duplicate names the
     * first match wins.
     */
    private static int indexOf(Adapter adapter, String label) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (nameOf(adapter.getItem(i)).equals(label)) return i;
        }
        return -1;
    }

    /**
     * Reads the name through a public getName() found by reflection, so any model type with that
     * method works. An item without one yields an empty string, which never matches a non-empty
     * label.
     */
    private static String nameOf(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getName").invoke(item));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /**
     * setup() drives the new activity through create, start and resume, so its views are ready
     * when it is returned.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that {@code from} asked for, the way the system would, after checking it is {@code type}. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the next recorded start request off the shadow's queue, so each started screen can
        // be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }
    /** Clicks the shown button with this text on the screen. */
    public static void tap(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button find(View view, String text) {
        // Depth-first search that returns the first button whose text equals the given text and
        // which is shown, so hidden buttons with the same label are skipped.
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown()) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = find(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Clicks a button of the dialog shown last, found by id. */
    public static void answer(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Fails if the latest dialog has already been dismissed, before any button of a closed
        // dialog is clicked.
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View parent, int id) {
        // The id must belong to a TextView or a subclass such as a button or edit field, because
        // of the cast.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so views in both the toolbar and the content can be reached.
     */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text directly, with no focus or keyboard input. FirstRunTest's retype takes the
     * keyboard path when a shown error must be cleared.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

}
