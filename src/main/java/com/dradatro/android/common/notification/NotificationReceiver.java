/*
 * Builds and posts a local notification from the extras of a received broadcast. Before validating
 * anything, it may fire a broadcast intent carried inside the content-intent bundle. It then
 * rejects extras that lack a title, text or small icon, can swap the text for the next queued
 * NotificationContent, and resolves activity classes by name for the tap target and for up to
 * three action buttons. Every notification is posted under the same tag and id, so each one
 * replaces the previous one, and the action intents carry that tag and id.
 */
package com.dradatro.android.common.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dradatro.android.heartrate.R;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import app.core.AppEnvironment;
import app.core.Logger;
import app.core.NotificationContent;
import app.core.NotificationController;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Missing keys yield null, 0 or false, which the checks below treat as absent fields.
        Bundle extras = intent.getExtras();
        String title = extras.getString("com.dradatro.android.common.notification.Title");
        String subtitle = extras.getString("com.dradatro.android.common.notification.Subtitle");
        long when = extras.getLong("com.dradatro.android.common.notification.When");
        int smallIconId = extras.getInt("com.dradatro.android.common.notification.SmallIconId");
        int largeIconId = extras.getInt("com.dradatro.android.common.notification.LargeIconId");
        String contentIntentClassName = extras.getString("com.dradatro.android.common.notification.ContentIntentClassName");
        boolean vibrate = extras.getBoolean("com.dradatro.android.common.notification.Vibrate");
        boolean playSound = extras.getBoolean("com.dradatro.android.common.notification.PlaySound");
        boolean bigText = extras.getBoolean("com.dradatro.android.common.notification.BigText");
        boolean updateOnAppearing = extras.getBoolean("com.dradatro.android.common.notification.updateNotificationDataOnAppearing");
        Bundle bundle = extras.getBundle("com.dradatro.android.common.notification.ContentIntentBundle");
        // The embedded broadcast is sent when the notification is received, not when it is tapped,
        // and it is sent even if the notification is later rejected. When the insecure flag is
        // absent it defaults to true, and the broadcast goes out without a permission. Otherwise
        // it is sent with the permission only if that permission is granted to the named package.
        // If either name is missing it is sent without a permission, and if the check fails it is
        // not sent at all.
        if (bundle != null) {
            Intent broadcastIntent = (Intent) bundle.getParcelable("com.dradatro.android.common.notification.BroadcastIntent");
            if (broadcastIntent != null) {
                if (bundle.getBoolean("com.dradatro.android.common.notification.BroadcastSendInsecure", true)) {
                    context.sendBroadcast(broadcastIntent);
                } else {
                    PackageManager packageManager = context.getPackageManager();
                    String broadcastPermission = bundle.getString("com.dradatro.android.common.notification.BroadcastPermission");
                    String permissionPackage = bundle.getString("com.dradatro.android.common.notification.BroadcastPermissionPackage");
                    if (broadcastPermission == null || permissionPackage == null) {
                        context.sendBroadcast(broadcastIntent);
                    } else if (packageManager.checkPermission(broadcastPermission, permissionPackage) == PackageManager.PERMISSION_GRANTED) {
                        context.sendBroadcast(broadcastIntent, broadcastPermission);
                    }
                }
                // Removing it from this same bundle object keeps it out of the content intent
                // built below, which reads this bundle again from extras.
                bundle.remove("com.dradatro.android.common.notification.BroadcastIntent");
            }
        }
        // Each rejected field only logs an error, and no notification is shown.
        if (title == null || title.length() <= 0) {
            Logger.forTag("NotificationReceiver").error("Cannot construct notification without title.");
            return;
        } else if (subtitle == null || subtitle.length() <= 0) {
            Logger.forTag("NotificationReceiver").error("Cannot construct notification without text.");
            return;
        } else if (smallIconId <= 0) {
            Logger.forTag("NotificationReceiver").error("Cannot construct notification without small icon.");
            return;
        } else {
            // When set, the passed text is replaced by the next polled NotificationContent, and if
            // the poll yields nothing no notification is shown. Without a controller the passed
            // text is kept.
            if (updateOnAppearing) {
                NotificationController notificationController = AppEnvironment.getInstance().configuration.getNotificationManager();
                if (notificationController != null) {
                    NotificationContent notificationContent = new NotificationContent(title, subtitle);
                    NotificationContent poll = notificationController.poll();
                    if (poll == null) {
                        return;
                    }
                    subtitle = poll.subtitle;
                    title = poll.title;
                }
            }
            // classForName returns null for a null or unknown name, which also stops the
            // notification.
            Class contentIntentClass = classForName(contentIntentClassName);
            if (contentIntentClass == null) {
                Logger.forTag("NotificationReceiver").error("Cannot construct notification without content intent class.");
                return;
            }
            Intent contentIntent = new Intent(context, contentIntentClass);
            contentIntent.putExtra("com.dradatro.android.common.notification.Bundle", extras.getBundle("com.dradatro.android.common.notification.ContentIntentBundle"));
            contentIntent.putExtra("local_notification", true);
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity instead
            // of stacking a new one.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // A random request code from 0 to 9999 keeps this PendingIntent apart from earlier
            // ones, because FLAG_UPDATE_CURRENT would otherwise overwrite the extras of a matching
            // one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (Math.random() * 10000.0d), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap bitmap = null;
            // A large icon id of 0 means there is none, and the bitmap is only set when decoding
            // returned one.
            if (largeIconId != 0) {
                bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), largeIconId);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setColor(context.getResources().getColor(R.color.primary));
            builder.setContentTitle(title);
            builder.setContentText(subtitle);
            // BigTextStyle repeats the subtitle so the notification can expand past one line.
            if (bigText) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(subtitle));
            }
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(smallIconId);
            builder.setWhen(when);
            builder.setAutoCancel(true);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            // Each action is added only when its icon, title and class are all usable, and
            // unusable ones are skipped silently, so a notification has zero to three actions.
            addActionFromBundle(builder, context, extras, "com.dradatro.android.common.notification.Action1IconId", "com.dradatro.android.common.notification.Action1Title", "com.dradatro.android.common.notification.Action1IntentClassName", "com.dradatro.android.common.notification.Action1IntentBundle");
            addActionFromBundle(builder, context, extras, "com.dradatro.android.common.notification.Action2IconId", "com.dradatro.android.common.notification.Action2Title", "com.dradatro.android.common.notification.Action2IntentClassName", "com.dradatro.android.common.notification.Action2IntentBundle");
            addActionFromBundle(builder, context, extras, "com.dradatro.android.common.notification.Action3IconId", "com.dradatro.android.common.notification.Action3Title", "com.dradatro.android.common.notification.Action3IntentClassName", "com.dradatro.android.common.notification.Action3IntentBundle");
            Notification notification = builder.build();
            // Default vibration and sound are OR-ed into defaults after build, on top of whatever
            // the builder set.
            if (vibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (playSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            // This assignment replaces every flag set by the builder with auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Because the tag and id are fixed, a new notification replaces the one already
            // showing.
            notificationManager.notify("dradatroNotification", 786, notification);
            return;
        }
    }

    /**
     * Returns false and adds nothing when the icon id is not positive, the title is null or empty,
     * or the class name is missing or cannot be loaded. The action's intent gets a copy of its
     * bundle plus the notification tag and id, so the target activity can identify this
     * notification. Its request code is the random value plus one, from 1 to 10000.
     */
    @TargetApi(16)
    private static boolean addActionFromBundle(NotificationCompat.Builder builder, Context context, Bundle bundle, String iconIdKey, String titleKey, String intentClassNameKey, String intentBundleKey) {
        int iconId = bundle.getInt(iconIdKey);
        String title = bundle.getString(titleKey);
        String intentClassName = bundle.getString(intentClassNameKey);
        if (iconId <= 0 || intentClassName == null || title == null || title.length() <= 0) {
            return false;
        }
        Class intentClass = classForName(intentClassName);
        if (intentClass == null) {
            return false;
        }
        Intent intent = new Intent(context, intentClass);
        Bundle intentBundle = bundle.getBundle(intentBundleKey);
        if (intentBundle != null) {
            Bundle bundleCopy = new Bundle(intentBundle);
            bundleCopy.keySet();
            intent.putExtra("com.dradatro.android.common.notification.Bundle", bundleCopy);
        }
        intent.putExtra("com.dradatro.android.common.notification.NotificationTag", "dradatroNotification");
        intent.putExtra("com.dradatro.android.common.notification.NotificationId", 786);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.addAction(iconId, title, PendingIntent.getActivity(context, ((int) (Math.random() * 10000.0d)) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return true;
    }

    /**
     * Returns null for a null name or a class that cannot be found, logging the failure under this
     * method's own name, taken from a fresh stack trace.
     */
    private static Class<?> classForName(String className) {
        Class<?> cls = null;
        if (className != null) {
            try {
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                Logger.forTag("NotificationReceiver").error(new Exception().getStackTrace()[0].getMethodName(), e);
            }
        }
        return cls;
    }
}
