/*
 * Decides metric, Celsius and the weight unit by looking a locale's country code up in fixed
 * lists.
 */
package app.core;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The units a locale's country uses, for the first launch's unit settings. Weight units: 0
 * kilogram, 1 pound, 2 stone.
 */
public final class LocaleUnits {
    private static final List<String> IMPERIAL = Arrays.asList("US", "LR", "MM");
    private static final List<String> FAHRENHEIT = Arrays.asList("US", "BS", "BZ", "KY", "PW", "LR");

    public static boolean isMetric(Locale locale) {
        // A country outside the list, including a locale with none, counts as metric.
        return !IMPERIAL.contains(locale.getCountry());
    }

    public static boolean isCelsius(Locale locale) {
        return !FAHRENHEIT.contains(locale.getCountry());
    }

    public static int getWeightUnit(Locale locale) {
        // GB is checked first, so it gets 2 while isMetric still reports it metric; US gets 1, and
        // a country in neither case gets 0.
        if ("GB".equals(locale.getCountry())) {
            return 2;
        }
        return IMPERIAL.contains(locale.getCountry()) ? 1 : 0;
    }
}
