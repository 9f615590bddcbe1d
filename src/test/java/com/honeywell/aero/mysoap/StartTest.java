/*
 * Robolectric tests of app start. launch() checks that the manifest's launcher intent resolves to
 * the splash screen, starts it, then runs the main looper for one second. Each test then checks
 * one of three outcomes. A first run clears the stored token and goes to the profile screen. A
 * set-up profile goes to home. A rooted build shows a blocking dialog whose OK sends the user to
 * the device home screen. The preference store is the same singleton the app reads, so values a
 * test writes before launch decide the outcome.
 */
package com.honeywell.aero.mysoap;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.ui.activity.HomeActivity;
import com.honeywell.aero.mysoap.ui.activity.ProfileActivity;
import com.honeywell.aero.mysoap.ui.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    private Context context;
    /**
     * Process-wide singleton, so values written here are exactly what the splash screen reads when
     * it starts.
     */
    private final PreferenceStore store = PreferenceStore.getInstance();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Starts the app from the manifest's launcher entry and lets the splash delay pass. */
    private SplashScreenActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher entry ever points at another activity.
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        SplashScreenActivity splash = start(SplashScreenActivity.class, intent);
        // idleFor advances the virtual clock and runs every task posted within that second, so the
        // splash's delayed routing happens before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void firstRunClearsTokenAndLeadsToProfile() {
        // Seeds a stale session so the test can see the splash reset it: the token to "" and both
        // numbers to -1.
        store.setAccessToken(context, "old-token");
        store.setIssuedDate(context, 1700000000000L);
        store.setTokenExpiryInterval(context, 3600);

        SplashScreenActivity splash = launch();

        assertEquals("", store.getAccessToken(context));
        assertEquals(-1, store.getIssuedDate(context));
        assertEquals(-1, store.getTokenExpiryInterval(context));
        // After the reset, a first run must land on the profile screen, and the splash must finish
        // itself.
        follow(splash, ProfileActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void setUpProfileLeadsToHome() {
        setUpProfile();
        SplashScreenActivity splash = launch();
        follow(splash, HomeActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rootedDeviceIsBlocked() {
        // Adding "test-keys" to the build tags is what this test relies on to have the device
        // treated as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        SplashScreenActivity splash = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString().contains("rooted"));
        // While the dialog is up, no screen may have been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.dialog_Action_ok).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // OK must leave the app through a home-category intent and finish the splash.
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(splash.isFinishing());
    }
}
