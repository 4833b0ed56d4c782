/*
 * Holds one catalog section: its key, title, sort order, the apps it promotes and the benefits it
 * groups, plus a drawable id looked up in the shared PremiumIconMap. Sections sort by order
 * through compareTo, and hasInstalledApp counts an app as present when CommonUtils.getPackageInfo
 * returns non-null for it.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public final class AppSection implements Comparable<Object> {
    /**
     * One promoted app; installed is a stored flag set by whoever builds the entry, separate from
     * the lookup done in hasInstalledApp.
     */
    public static final class AppEntry {
        public final String packageName;
        public final int order;
        public final boolean installed;

        public AppEntry(String packageName, int order, boolean installed) {
            this.packageName = packageName;
            this.order = order;
            this.installed = installed;
        }
    }

    public Context appContext;

    public final String key;
    public final String title;
    public final int order;
    public final ArrayList<AppEntry> apps;
    public final List<Benefit> benefits;
    public final int iconRes;
    public boolean featured;
    public boolean hidden;

    public AppSection(String key, String title, int order, Context context) {
        if (PremiumIconMap.instance == null) {
            PremiumIconMap.instance = new PremiumIconMap();
        }
        PremiumIconMap iconMap = PremiumIconMap.instance;
        appContext = context.getApplicationContext();
        this.key = key;
        this.order = order;
        apps = new ArrayList<AppEntry>();
        benefits = new ArrayList<Benefit>();
        this.title = title;
        // The icon key is built from the section key, e.g. key "sync" gives "ic_premium_sync";
        // iconRes stays 0 when the map or the entry is missing.
        String iconKey = "ic_premium_" + key;
        Integer icon = iconMap.iconsByKey != null ? iconMap.iconsByKey.get(iconKey) : null;
        iconRes = icon != null ? icon : 0;
    }

    public boolean hasInstalledApp() {
        for (AppSection.AppEntry entry : apps) {
            PackageInfo pkgInfo = CommonUtils.getPackageInfo(appContext, entry.packageName);
            boolean isInstalled = pkgInfo != null;
            if (isInstalled) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(Object another) {
        AppSection other = (AppSection) another;
        return order - other.order;
    }
}
