/*
 * Starts the app from its launch intent and follows the chain of activities it starts, up to five
 * screens. For each screen it prints the activity's simple name and saves a PNG of the window
 * named by step number and class, for example 1-HomeActivity.png.
 */
package com.honeywell.aero.mysoap;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the manifest's application class, then the MAIN/LAUNCHER
 * activity, with the replacement portal server running. It follows each screen the app starts,
 * prints which screen is up and saves a picture of it under target/screens/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // The loop ends after five screens or as soon as a screen starts no further activity.
        for (int step = 1; intent != null && step <= 5; step++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Advancing the main looper by one second of simulated time lets posted and delayed
            // work, including delayed screen starts, run before the picture is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Screen up: " + type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            // createBitmap rejects a width or height of zero, so a view that was never laid out
            // still gets a 1 by 1 picture.
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File(dir, step + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getPath());
            // getNextStartedActivity consumes the recorded intent. Null means nothing else was
            // started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
