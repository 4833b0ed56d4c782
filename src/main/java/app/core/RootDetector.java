/*
 * Runs three checks in order and returns at the first hit: the build tags, known su file paths,
 * and installed superuser packages.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Tamper detection: a device is taken as rooted when its system is signed with test keys, an su
 * binary lies in one of the usual places or a superuser app is installed.
 */
public final class RootDetector {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};
    private static final String[] SUPERUSER_PACKAGES = {"eu.chainfire.supersu", "com.noshufou.android.su", "com.koushikdutta.superuser", "com.topjohnwu.magisk"};

    public static boolean isRooted(Context context) {
        // Build.TAGS may be null, hence the check before contains.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // Only the file's existence is checked, and the file is never run.
            if (new File(path).exists()) {
                return true;
            }
        }
        for (String packageName : SUPERUSER_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // Reaching the return therefore means the package is installed, while the
                // exception simply moves on to the next name.
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // false means only that none of these signs was found.
        return false;
    }
}
