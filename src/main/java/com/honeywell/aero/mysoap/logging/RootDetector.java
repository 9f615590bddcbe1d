/*
 * Reports whether a device shows root markers by running three checks in order and stopping at the
 * first that finds one. Build tags are checked first, then fixed file paths, then installed
 * packages through PackageManager. The instance has no state, so one can be reused.
 */
package com.honeywell.aero.mysoap.logging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Looks for the usual signs of a rooted device: a build signed with test keys, an su binary or
 * Superuser app on the system paths, or a superuser manager app installed.
 */
public class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"};

    private static final String[] SU_PACKAGES = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk"};

    public boolean isRooted(Context context) {
        // Short-circuits: the package check runs only when no test keys and no su file were found.
        return hasTestKeys() || hasSuFile() || hasSuPackage(context);
    }

    private boolean hasTestKeys() {
        String tags = Build.TAGS;
        // The null check keeps a missing tag string from throwing.
        return tags != null && tags.contains("test-keys");
    }

    private boolean hasSuFile() {
        for (String path : SU_PATHS) {
            // exists also returns false when the path can't be checked, so an unreadable su file
            // reads as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * From Android 11 a package is only visible here when the manifest declares it in <queries>.
     */
    private boolean hasSuPackage(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : SU_PACKAGES) {
            try {
                // Flags 0 asks for no extra data; only whether the lookup throws matters.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Not installed.
            }
        }
        return false;
    }
}
