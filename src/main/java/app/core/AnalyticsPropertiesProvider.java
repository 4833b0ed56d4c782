/*
 * Supplies the analytics user tags. A lazily created singleton, held in PushWooshHelper.instance,
 * extends the base tag map with figures read from the local session store. buildUserTags takes the
 * parent's map and adds the stored measurement count. When a last session exists, it also adds
 * that session's feeling, time, type and heart rate, then merges these over the parent's entries.
 */
package app.core;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsPropertiesProvider extends PushWooshHelper
{
    private AnalyticsPropertiesProvider(Application application)
    {
        super(application);
    }

    /**
     * Whatever PushWooshHelper.instance already holds is returned unchanged, so the application
     * passed on later calls is ignored.
     */
    public static PushWooshHelper getProviderInstance(Application application)
    {
        if (PushWooshHelper.instance == null)
        {
            PushWooshHelper.instance = new AnalyticsPropertiesProvider(application);
        }
        return PushWooshHelper.instance;
    }

    @Override
    public final Map<String, Object> buildUserTags()
    {
        final Map<String, Object> buildUserTags = super.buildUserTags();
        final Map<String, Object> localTags = new HashMap<>();
        // Index 0 of getSessionStats is the number of stored rows, so a store with three sessions
        // gives 3.
        localTags.put("amount_of_activities", SessionDataManager.getInstance(context).getSessionStats()[0]);
        SessionDataManager.getInstance(context).countUnsyncedSessions();

        HeartRateMeasurement session = SessionDataManager.getInstance(context).getLastSession();
        if (session != null)
        {
            String value, workoutType, status;
            Integer bpm;
            value = formatTimestamp(session.timestamp.get());
            workoutType = session.type.get().toString().toLowerCase();
            bpm = session.bpm.get();

            // Feeling ids 1 to 5 map to fixed tag strings; any other id, such as 0, yields an
            // empty string.
            switch (session.feelingId.get())
            {
            case 1:
                status = "awesome";
                break;
            case 2:
                status = "injured";
                break;
            case 3:
                status = "sluggish";
                break;
            case 4:
                status = "soso";
                break;
            case 5:
                status = "good";
                break;
            default:
                status = "";
                break;
            }

            localTags.put("last_activity_feeling", status);
            localTags.put("last_activity_at", value);
            localTags.put("last_workout_type", workoutType);
            localTags.put("last_activity_heart_rate", bpm);
        }

        // putAll lets the local values replace any parent entries that share the same key.
        buildUserTags.putAll(localTags);
        return buildUserTags;
    }
}
