/*
 * Drives the reminder settings screen as a user would: picking 07:15 and then removing the
 * fragment must schedule a daily alarm at that time. Firing the alarm's pending intent must post
 * the reminder notification, and switching the setting off then rescheduling must leave no alarm.
 * Robolectric's alarm and notification shadows stand in for the system services, and the main
 * looper is idled after each step so queued work runs.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TimePicker;

import com.cardiio.cardiio.iphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The reminder settings: leaving them schedules the daily alarm whose broadcast posts the reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void reminderOnForATimeSchedulesTheAlarmWhoseBroadcastPostsTheReminder() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PreferenceField.init(application);
        // A fresh settings object is installed, so the reminder starts out on by default.
        SettingsHolder.settings = new AppPreferences();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));

        // the user picks 07:15 in the reminder settings (the reminder is on by default) and leaves
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        NotificationPreferencesFragment settings = new NotificationPreferencesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setCurrentHour(7);
        picker.setCurrentMinute(15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run whatever the positive button queued before the fragment is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm is scheduled only when the settings are left, so the fragment has to be
        // removed before the alarm is read.
        activity.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        // The trigger lies in the future: if 07:15 has already passed today, it must fall on a
        // later day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // at the time the broadcast reaches NotificationReceiver, which posts the reminder
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up by the tag and id it is posted under.
        Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("dradatroNotification", 786);
        assertNotNull(notification);
        assertEquals(application.getString(R.string.reminder_notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        // Only the vibrate bit of the defaults is checked; other bits may be set as well.
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);

        // turned off, the reminder's alarm is cancelled when the settings are left
        SettingsHolder.settings.notificationEnabled.set(false);
        MainScreenHelper.scheduleReminderNotification(activity);
        // After the call with the setting off, no alarm remains scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
