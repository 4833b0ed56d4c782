/*
 * Builds a benefit from a section key and a name by deriving its resource keys from them. It loads
 * its title and description from string resources by name and looks up icon and image drawables in
 * the shared PremiumIconMap. Benefits sort by order.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Benefit implements Comparable<Object> {
    public final String key;
    public final String baseKey;
    public final int order;
    public final String title;
    public final String description;
    public final String section;
    public final List<String> apps;
    public final int iconRes;
    public final int imageRes;

    public Benefit(String name, String sectionKey, int order, ArrayList<String> apps, Context context) {
        if (PremiumIconMap.instance == null) {
            PremiumIconMap.instance = new PremiumIconMap();
        }
        PremiumIconMap iconMap = PremiumIconMap.instance;
        key = sectionKey + "_" + name;

        String lowerName = name.toLowerCase(Locale.US);
        // Only the name is lowercased, e.g. section "cloud" and name "Sync" give key "cloud_Sync"
        // and baseKey "premium_cloud_sync"; BenefitCatalog.findBenefit matches on baseKey.
        baseKey = "premium_" + sectionKey + "_" + lowerName;
        section = sectionKey;
        this.order = order;
        this.apps = apps;
        String titleId = baseKey + "_title";
        Resources resources = context.getResources();
        int titleResId = resources.getIdentifier(titleId, "string", context.getPackageName());
        // A missing string resource shows the looked-up name in angle brackets, e.g.
        // "<premium_cloud_sync_title>", instead of failing.
        title = titleResId != 0 ? resources.getString(titleResId) : "<" + titleId + ">";
        String descriptionId = baseKey + "_description";
        int descriptionResId = resources.getIdentifier(descriptionId, "string", context.getPackageName());
        description = descriptionResId != 0 ? resources.getString(descriptionResId) : "<" + descriptionId + ">";

        String iconKey = "ic_premium_" + sectionKey + "_" + lowerName;
        Integer icon = iconMap.iconsByKey != null ? iconMap.iconsByKey.get(iconKey) : null;
        // Icon and image ids fall back to 0 when the map or the entry is absent.
        iconRes = icon != null ? icon : 0;
        String imageKey = "img_premium_" + sectionKey + "_" + lowerName;
        Integer image = iconMap.iconsByKey != null ? iconMap.iconsByKey.get(imageKey) : null;
        imageRes = image != null ? image : 0;
    }

    @Override
    public int compareTo(Object another) {
        Benefit other = (Benefit) another;
        return order - other.order;
    }
}
