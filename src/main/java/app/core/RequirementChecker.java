/*
 * Decides whether a requirement's install condition holds on the device by asking the package
 * manager about each listed package, and also turns JSON arrays into string sets. checkRequirement
 * returns true only when the condition holds and no URL is set. When the condition holds and a URL
 * is set, the URL goes to a background ReportClickTask and false is returned.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;

public final class RequirementChecker {

    public static boolean checkRequirement(Context context, Requirement requirement) {
        InstallStatus installStatus = requirement.getInstallStatus();
        boolean noUrl = false;
        // A missing or NONE status, or a null or empty package list, makes the requirement fail at
        // once.
        if (installStatus == null || installStatus == InstallStatus.NONE) {
            return false;
        }
        Collection<String> packageNames = requirement.getPackageNames();
        if (packageNames == null || packageNames.isEmpty()) {
            return false;
        }
        boolean anyInstalled = false;
        Iterator<String> it = packageNames.iterator();
        while (it.hasNext()) {
            if (isPackageInstalled(context, it.next())) {
                anyInstalled = true;
                break;
            }
        }
        // For INSTALLED, at least one listed package must be present; for any other status, none
        // may be present.
        if (anyInstalled == (installStatus == InstallStatus.INSTALLED)) {
            String url = requirement.getUrl();
            if (url == null || url.length() <= 0) {
                noUrl = true;
            }
            if (noUrl) {
                return true;
            }
            ReportClickTask packageCheckTask = new ReportClickTask();
            String[] urls = {url};
            AsyncTaskInstrumentation.execute((AsyncTask) packageCheckTask, urls);
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() <= 0) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that
            // exception becomes false here.
            packageManager.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Returns null for both a null array and an empty one. Otherwise every element is added as a
     * string, and duplicates collapse into one entry.
     */
    public static HashSet toStringSet(JSONArray array) {
        if (array == null) {
            return null;
        }
        if (array.length() == 0) {
            return null;
        }
        HashSet strings = new HashSet();
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.optString(i));
        }
        return strings;
    }
}
