/*
 * Assembles, in a fixed order, up to maxApps promotion entries for companion apps that are not
 * installed on the device. collectApps clears a single static list, offers each candidate to
 * addIfInstalled, and returns that same list object, so a later call empties and refills what
 * earlier callers hold. addIfInstalled applies a size cap, a rule of one entry per packageKey and
 * the installed checks, and it places any entry whose key matches the running app at the front.
 */
package app.core;

import android.support.v4.app.FragmentActivity;

import com.dradatro.android.heartrate.R;
import java.util.ArrayList;

public final class PromoAppList {

    /**
     * One offer holds drawable and string resource ids for display, a packageKey shared by an
     * app's lite and pro entries, and whether it is the pro entry.
     */
    public static final class PromoApp {

        public int iconRes;
        public int titleRes;
        public final boolean isPro;
        public final String packageKey;

        public PromoApp(final int icon, final int title, final String packageKey, final boolean isProVersion) {
            super();

            this.iconRes = icon;
            this.titleRes = title;
            this.isPro = isProVersion;
            this.packageKey = packageKey;
        }

    }

    /**
     * Public and mutable; a change takes effect on the next collectApps call, since addIfInstalled
     * reads it for each entry.
     */
    public static int maxApps = 6;
    private static ArrayList<PromoApp> apps = new ArrayList<PromoApp>();
    /**
     * Holds the running app's packageKey as set in addIfInstalled; nothing here clears it, so it
     * keeps its value across collectApps calls.
     */
    private static String pendingPackage = null;

    public static ArrayList collectApps(final FragmentActivity context) {
        // Clearing first rebuilds the contents from scratch, but every call hands out the same
        // list object.
        PromoAppList.apps.clear();

        // Call order sets the display order and, under the cap, which entries make it in; the lite
        // entries all precede the pro ones.
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_dradatro_lite, R.string.dradatro_lite, "dradatro", false),
                "com.dradatro.android",
                "com.dradatro.android.pro2");

        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_me, R.string.me, "me", false), "com.dradatro.android.me.lite");

        // sixpack
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_sixpack, R.string.sixpack, "sixpack", false),
                "com.dradatro.android.sixpack.lite");

        // roadbike
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_roadbike_lite, R.string.roadbike_lite, "roadbike", false),
                "com.dradatro.android.roadbike.lite",
                "com.dradatro.android.roadbike.pro");

        // mtb
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_mountainbike_lite, R.string.mountainbike_lite, "mountainbike",
                false), "com.dradatro.android.mountainbike.lite",
                "com.dradatro.android.mountainbike.pro");

        // sleep
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_sleep, R.string.sleep, "sleepbetter", false),
                "com.dradatro.android.sleepbetter.lite");

        // butt trainer
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_butttrainer, R.string.butt_trainer, "butttrainer", false),
                "com.dradatro.android.butttrainer.lite");

        // pedometer
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_pedometer_lite, R.string.pedometer_lite, "pedometer", false),
                "com.dradatro.android.pedometer.lite",
                "com.dradatro.android.pedometer.pro");

        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_libra, R.string.libra, "libra", false),
                "com.dradatro.android.libra.lite");

        // pushups
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_pushups_lite, R.string.pushups_lite, "pushups", false),
                "com.dradatro.android.pushup.lite",
                "com.dradatro.android.pushup.pro");

        // situps
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_situps_lite, R.string.situps_lite, "situps", false),
                "com.dradatro.android.situp.lite",
                "com.dradatro.android.situp.pro");

        // heartrate
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_heartrate_lite, R.string.heart_rate_lite, "heartrate", false),
                "com.dradatro.android.heartrate.lite",
                "com.dradatro.android.heartrate.pro");

        // nutritional myths
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_nutritionquiz_lite, R.string.nutrition_quiz_lite,
                "NutritionQuiz", false), "com.dradatro.android.nutritionmyth.lite", "com.dradatro.android.nutritionmyth.pro");

        // pro
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_dradatro_pro, R.string.dradatro_pro, "dradatro", true),
                "com.dradatro.android.pro2");

        // roadbike
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_roadbike_pro, R.string.roadbike_pro, "roadbike", true),
                "com.dradatro.android.roadbike.pro");

        // mtb
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_mountainbike_pro, R.string.mountainbike_pro, "mountainbike",
                true), "com.dradatro.android.mountainbike.pro");

        // pedometer
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_pedometer_pro, R.string.pedometer_pro, "pedometer", true),
                "com.dradatro.android.pedometer.pro");

        // squats
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_squats_lite, R.string.squats_lite, "squats", false),
                "com.dradatro.android.squats.lite",
                "com.dradatro.android.squats.pro");

        // pullups
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_pullups_lite, R.string.pullups_lite, "pullups", false),
                "com.dradatro.android.pullup.lite",
                "com.dradatro.android.pullup.pro");

        // altimeter
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_altimeter_lite, R.string.altimeter_lite, "altimeter", false),
                "com.dradatro.android.altimeter",
                "com.dradatro.android.altimeter.pro");

        // pushups pro
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_pushups_pro, R.string.pushups_pro, "pushups", true),
                "com.dradatro.android.pushup.pro");

        // situp pro
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_situps_pro, R.string.situps_pro, "situps", true),
                "com.dradatro.android.situp.pro");

        // hrm pro
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_heartrate_pro, R.string.heart_rate_pro, "heartrate", true),
                "com.dradatro.android.heartrate.pro");

        // squats pro
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_squats_pro, R.string.squats_pro, "squats", true),
                "com.dradatro.android.squats.pro");

        // pullups pro
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_pullups_pro, R.string.pullups_pro, "pullups", true),
                "com.dradatro.android.pullup.pro");

        // altimeter pro
        addIfInstalled(context, new PromoApp(R.drawable.ic_launcher_altimeter_pro, R.string.altimeter_pro, "altimeter", true),
                "com.dradatro.android.altimeter.pro");

        // Callers receive the live static list, and its raw ArrayList type holds PromoApp entries.
        return PromoAppList.apps;
    }

    // Adds the entry unless one of its packages is installed; an entry sharing the running app's key goes first.
    private static void addIfInstalled(final FragmentActivity context, final PromoApp promo, final String packageName, final String... additionalPackages) {

        // The cap is checked before anything else, so once six entries are in, later candidates
        // are skipped, even one that would have gone to the front.
        if (PromoAppList.apps.size() >= PromoAppList.maxApps) {
            return;
        }

        // If the roadbike lite entry was added, the roadbike pro entry is dropped here; if the
        // lite entry was skipped because lite or pro is installed, the pro entry is still
        // considered and checks only the pro package.
        if (isAlreadyListed(promo.packageKey)) {
            return;
        }

        // Only the first package name is compared with the running app, before the installed
        // checks, so the key is recorded even when this entry is then skipped. Running as the
        // heartrate lite package sets pendingPackage to "heartrate"; that entry is dropped if the
        // package lookup finds it, and a later heartrate pro entry whose package is absent is
        // inserted at index 0.
        if (packageName.equals(context.getPackageName())) {
            PromoAppList.pendingPackage = promo.packageKey;
        }

        // A non-null result from CommonUtils.getPackageInfo counts as installed, and any listed
        // package being installed skips the whole entry.
        if (CommonUtils.getPackageInfo(context, packageName) != null) {
            return;
        }

        for (final String additionalPackage : additionalPackages) {
            if (CommonUtils.getPackageInfo(context, additionalPackage) != null) {
                return;
            }
        }

        if (promo.packageKey.equals(PromoAppList.pendingPackage)) {
            // Inserting at the front shifts earlier entries down, but it still adds only one entry
            // after the cap check, so the list stays within maxApps.
            PromoAppList.apps.add(0, promo);
        } else {
            PromoAppList.apps.add(promo);
        }
    }

    private static boolean isAlreadyListed(final String packageKey) {
        // A null key is treated as not listed.
        if (packageKey == null) {
            return false;
        }
        // This is a linear scan, which stays short because the list holds at most maxApps entries.
        for (final PromoApp promoApp : PromoAppList.apps) {
            if (packageKey.equals(promoApp.packageKey)) {
                return true;
            }
        }
        return false;
    }

}
