/*
 * Scans the generated R.drawable fields by reflection on each construction and keeps the ids of
 * the premium-prefixed names.
 */
package app.core;

import com.dradatro.android.heartrate.R;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The premium section and benefit art found by name: every drawable whose name starts with
 * "ic_premium_" or "img_premium_", by that name.
 */
public final class PremiumIconMap {
    public static PremiumIconMap instance;

    public HashMap<String, Integer> iconsByKey;

    public PremiumIconMap() {
        iconsByKey = new HashMap<String, Integer>();
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.startsWith("ic_premium_") || name.startsWith("img_premium_")) {
                try {
                    // The fields are static, so getInt takes null as its target. A field that
                    // cannot be read is logged and left out of the map.
                    iconsByKey.put(name, field.getInt(null));
                } catch (IllegalAccessException e) {
                    Logger.forTag("Gold").error("PremiumIconMap: cannot read " + name, e);
                }
            }
        }
    }
}
