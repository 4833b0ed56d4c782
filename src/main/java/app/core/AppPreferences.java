/*
 * Groups the app's persisted settings as typed PreferenceField objects, each built from a value
 * class, a storage key and a default, so callers read and write through the fields rather than
 * through raw keys. Keys come either from string resources or from literal names. calendarSetting
 * is the one field built with a converter instead of a key. observableFlag is a bindable boolean
 * that starts at false.
 */
package app.core;

import com.cardiio.cardiio.iphone.R;

import gueei.binding.observables.BooleanObservable;

import java.util.Calendar;
import java.util.Random;

public final class AppPreferences
{
    public BooleanObservable observableFlag = new BooleanObservable(false);

    public PreferenceField<Boolean> soundOn = new PreferenceField(Boolean.class, R.string.pref_key_sound_on, true);
    public PreferenceField<Boolean> autoStart = new PreferenceField(Boolean.class, R.string.pref_key_autostart, true);
    public PreferenceField<Boolean> autoShareView = new PreferenceField(Boolean.class, R.string.pref_key_auto_share_view, true);
    public PreferenceField<Integer> notLoggedOnMeasurements = new PreferenceField(Integer.class, "NotLoggedOnMeasurements", 0);
    public PreferenceField<Integer> appInvitesCompleted = new PreferenceField(Integer.class, "AppInvitesCompleted", 0);
    public PreferenceField<Integer> appInvitesUsers = new PreferenceField(Integer.class, "AppInvitesUsers", 0);
    public PreferenceField<Integer> fbInviteStarts = new PreferenceField(Integer.class, "fbInviteStarts", 0);
    /**
     * The default is 0 or 1, drawn from a clock-seeded Random each time an AppPreferences is
     * constructed, so two instances can disagree on it.
     */
    public PreferenceField<Integer> promoValuePage = new PreferenceField(Integer.class, "PromoValuePage", new Random(System.currentTimeMillis()).nextInt(2));
    public PreferenceField<Long> lastCompletedSessionTime = new PreferenceField(Long.class, "LastCompletedSessionTime", 0L);
    public PreferenceField<Integer> completedSessionsCount = new PreferenceField(Integer.class, "CompletedSessionsCount", 0);
    public PreferenceField<Integer> upsellingAdFrequencySessionCompleted = new PreferenceField(Integer.class, "UpsellingAdFrequencySessionCompleted", 0);
    public PreferenceField<String> lastShownAd = new PreferenceField(String.class, "LastShownAd", "GoPro");
    public PreferenceField<Boolean> noTorchDialog = new PreferenceField(Boolean.class, "NoTorchDialog", false);
    public PreferenceField<Boolean> clingAdditionalInfos = new PreferenceField(Boolean.class, "ClingAdditionalInfos", false);
    /**
     * The stored key differs from the field name; renaming the field keeps the stored data, while
     * changing the literal key does not.
     */
    public PreferenceField<Boolean> clingFilterHistory = new PreferenceField(Boolean.class, "ClingFilterHistory1", false);
    public PreferenceField<Boolean> initialTutorialShown = new PreferenceField(Boolean.class, "InitialTutorialShown", false);
    public PreferenceField<Integer> completedSessionsOverallCount = new PreferenceField(Integer.class, "CompletedSessionsOverallCount", 0);

    public PreferenceField<Boolean> notificationEnabled = new PreferenceField(Boolean.class, R.string.pref_key_notification_enabled, true);
    /**
     * The default is the calendar at construction time, and CalendarTimeConverter handles
     * conversion of the Calendar value.
     */
    public PreferenceField<Calendar> calendarSetting = new PreferenceField(Calendar.class, Calendar.getInstance(), new CalendarTimeConverter());
    public PreferenceField<Boolean> notificationVibration = new PreferenceField(Boolean.class, R.string.pref_key_notification_vibration, true);
}
