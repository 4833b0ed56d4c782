/*
 * Schedules the repeating daily reminder alarm from the stored settings, builds the two-page
 * onboarding overlay for the main screen, and opens the gold screen.
 */
package app.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.common.notification.NotificationReceiver;
import com.dradatro.android.heartrate.activities.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class MainScreenHelper {

    /**
     * Replaces the daily reminder: the alarm is cancelled, and while the reminder is on it is set
     * again for the stored time of day, today if that time is still ahead, else tomorrow. At the
     * time NotificationReceiver shows the reminder, which opens the main screen.
     */
    public static void scheduleReminderNotification(Context context) {
        if (SettingsHolder.settings == null) {
            // Created lazily, so the settings can be read even when nothing else has loaded them
            // yet.
            SettingsHolder.settings = new AppPreferences();
        }
        AppPreferences settings = SettingsHolder.settings;
        Calendar time = settings.calendarSetting.get();
        Calendar now = Calendar.getInstance();
        // Cloning keeps today's date and time zone, and only the time of day is replaced.
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A stored 07:30 checked at 09:00 gives today 07:30, which is not after now, so the alarm
        // moves to tomorrow 07:30; checked at 06:00 it stays today. A stored time equal to now, to
        // the millisecond, also moves to tomorrow.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("com.dradatro.android.common.notification.Title", context.getString(R.string.reminder_notification_title));
        intent.putExtra("com.dradatro.android.common.notification.Subtitle", context.getString(R.string.reminder_notification_text));
        // Only the first firing time goes into the extras; repeated firings reuse the same intent.
        intent.putExtra("com.dradatro.android.common.notification.When", next.getTimeInMillis());
        intent.putExtra("com.dradatro.android.common.notification.SmallIconId", R.drawable.heart);
        intent.putExtra("com.dradatro.android.common.notification.ContentIntentClassName", MainActivity.class.getName());
        intent.putExtra("com.dradatro.android.common.notification.Vibrate", settings.notificationVibration.get().booleanValue());
        intent.putExtra("com.dradatro.android.common.notification.PlaySound", true);
        // Request code 0 and the same component give the same PendingIntent on every call, because
        // extras do not count for matching; FLAG_UPDATE_CURRENT puts the new extras into it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one reminder alarm, and none while notifications are
        // off.
        alarmManager.cancel(pendingIntent);
        if (settings.notificationEnabled.get()) {
            // Repeats every INTERVAL_DAY from the first firing, waking the device when it is due.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * The onboarding overlay of the main screen, on the light theme: the circle that starts a
     * measurement, then the value it shows. Pages already seen stay away.
     */
    public static boolean showOnboarding(FragmentActivity activity, View startView, View valueView) {
        List<OnboardingPageItem> pages = new ArrayList<>();
        OnboardingPageItem start = new OnboardingPageItem();
        start.position = 0;
        start.textResId = R.string.onboarding_main_start;
        start.anchorView = startView;
        // Only the first page gets an anchorId; the second keeps the field's default.
        start.anchorId = 1;
        pages.add(start);
        OnboardingPageItem value = new OnboardingPageItem();
        value.position = 1;
        value.textResId = R.string.tutorial_result;
        value.anchorView = valueView;
        pages.add(value);
        // Returns whatever the onboarding manager's show reports.
        return OnboardingManager.getInstance().show(activity, pages, true);
    }

    /** Opens the gold screen from the main screen. */
    public static void openGoProPage(Activity activity) {
        activity.startActivity(GoldHelper.createGoldIntent(activity, null, "main"));
    }
}
