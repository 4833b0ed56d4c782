/*
 * Reports device facts from android.os.Build, the telephony service and the default display,
 * turning null Build fields into empty strings or a bare label. All methods are static and keep no
 * state apart from a fixed table of manufacturer-to-model fragments that isKnownModel matches
 * against.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceInfo {

    /**
     * Keys must be lowercase because isKnownModel lowercases Build.MANUFACTURER before the lookup;
     * model fragments may be any case since they are lowercased at match time.
     */
    private static Map<String, List<String>> manufacturerModels = new HashMap<String, List<String>>();
    static {
        DeviceInfo.manufacturerModels.put("samsung",
                Arrays.asList("gt-i9100", "gt-i9300", "gt-i9250", "galaxy nexus", "gt-i9500", "gt-i9505", "gt-i9305", "gt-i9308", "GT-N7100", "GT-N7105",
                        "GT-I8190", "\tGT-N7000"));
        DeviceInfo.manufacturerModels.put("sony ericsson", Arrays.asList("e15a", "LT26i"));
        DeviceInfo.manufacturerModels.put("sony", Arrays.asList("C6603"));
        DeviceInfo.manufacturerModels.put("lge", Arrays.asList("nexus 4", "nexus 5"));
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOsVersion() {
        // A null release yields just "Android", while "9" yields "Android 9".
        String os = Build.VERSION.RELEASE;
        if (os == null) {
            os = "Android";
        } else {
            os = "Android " + os;
        }

        return os;
    }

    // Returns operator name, MCC and MNC.
    public static String[] getSimInfo(final Application application) {
        final TelephonyManager tManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        final String operatorId = tManager.getSimOperator();
        final String simOperatorName = tManager.getSimOperatorName();

        // Starting from empty strings means codes missing from a short or null operator id come
        // back as "" rather than null; the name slot takes the service's value as is.
        String[] simParams = { "", "", "" };
        simParams[0] = simOperatorName;
        // The first three characters are the country code and the rest the network code: "310260"
        // gives "310" and "260", and a three-character id leaves the network code empty.
        if ((operatorId != null) && (operatorId.length() >= 3)) {
            simParams[1] = operatorId.substring(0, 3);

            if (operatorId.length() >= 4) {
                simParams[2] = operatorId.substring(3);
            }
        }

        return simParams;
    }

    public static boolean isKnownModel() {
        final String model = Build.MODEL == null ? "" : Build.MODEL;
        if (DeviceInfo.manufacturerModels.containsKey((Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase())) {
            for (final String _model : DeviceInfo.manufacturerModels.get((Build.MANUFACTURER == null ? "" : Build.MANUFACTURER).toLowerCase())) {
                // This is a case-insensitive substring match, so Build.MODEL "SAMSUNG GT-I9300"
                // contains "gt-i9300" and returns true.
                if (model.toLowerCase().contains(_model.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getScreenResolution(final Context context) {
        int width = 0, height = 0;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        // API 13 and later use getSize, while older releases use the separate width and height
        // getters; either way the result reads like "720x1280".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        return String.valueOf(width) + "x" + String.valueOf(height);
    }
}
