/*
 * Lists the installed activities that accept ACTION_SEND of a MIME type, ordered by how often each
 * package was used, with the counts read from the default shared preferences. Each target's label
 * and icon are loaded once, when the list is built.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An app that takes ACTION_SEND, as the share grid shows it. usageCount is what the sharing
 * screen stored under "ShareAppUsage." plus the package name.
 */
public final class ShareTarget {
    public final String label;
    public final Drawable icon;
    public final String packageName;
    public final Integer usageCount;

    private ShareTarget(String label, Drawable icon, String packageName, Integer usageCount) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.usageCount = usageCount;
    }

    /**
     * The apps that take ACTION_SEND of the given MIME type, the most used first.
     */
    public static List<ShareTarget> getTargets(Context context, String mimeType) {
        PackageManager packageManager = context.getPackageManager();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        List<ShareTarget> targets = new ArrayList<>();
        // Flags 0 returns every matching activity, so a package with two send activities appears
        // twice, both times with the same usage count.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            targets.add(new ShareTarget(info.loadLabel(packageManager).toString(), info.loadIcon(packageManager),
                    packageName, preferences.getInt("ShareAppUsage." + packageName, 0)));
        }
        Collections.sort(targets, new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget first, ShareTarget second) {
                // Comparing second to first gives descending order; e.g. counts 3, 7, 0 come out
                // as 7, 3, 0. Collections.sort is stable, so ties keep the package manager's
                // order.
                return second.usageCount.compareTo(first.usageCount);
            }
        });
        return targets;
    }
}
