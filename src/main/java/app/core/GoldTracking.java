/*
 * Groups the preference-backed values that track a gold purchase flow: page count, previous and
 * trigger screens, trigger, and start and end times.
 */
package app.core;

public final class GoldTracking {
    private static String pageCountKey = "CurrentGoldPageCount";
    private static String previousScreenKey = "CurrentGoldPreviousScreen";
    private static String triggerScreenKey = "CurrentGoldTriggerScreen";
    private static String triggerKey = "CurrentGoldTrigger";
    private static String startTimeKey = "startTime";
    private static String endTimeKey = "endTime";
    /**
     * Each field takes its value type, key and default: 0 for the count and times, "unknown" for
     * the screen and trigger names. BenefitDetailFragment sets previousScreen to "gold_overview".
     */
    public PreferenceField<Integer> pageCount =
            new PreferenceField<Integer>(Integer.class, pageCountKey, 0);
    public PreferenceField<String> previousScreen =
            new PreferenceField<String>(String.class, previousScreenKey, "unknown");
    public PreferenceField<String> triggerScreen =
            new PreferenceField<String>(String.class, triggerScreenKey, "unknown");
    public PreferenceField<String> trigger =
            new PreferenceField<String>(String.class, triggerKey, "unknown");
    public PreferenceField<Long> startedAt =
            new PreferenceField<Long>(Long.class, startTimeKey, 0L);
    public PreferenceField<Long> endTime =
            new PreferenceField<Long>(Long.class, endTimeKey, 0L);
}
