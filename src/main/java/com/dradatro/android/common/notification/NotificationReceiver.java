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
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        Bundle extras = intent.getExtras();
        String string = extras.getString("com.dradatro.android.common.notification.Title");
        String string2 = extras.getString("com.dradatro.android.common.notification.Subtitle");
        long j = extras.getLong("com.dradatro.android.common.notification.When");
        int i = extras.getInt("com.dradatro.android.common.notification.SmallIconId");
        int i2 = extras.getInt("com.dradatro.android.common.notification.LargeIconId");
        String string3 = extras.getString("com.dradatro.android.common.notification.ContentIntentClassName");
        boolean z = extras.getBoolean("com.dradatro.android.common.notification.Vibrate");
        boolean z2 = extras.getBoolean("com.dradatro.android.common.notification.PlaySound");
        boolean z3 = extras.getBoolean("com.dradatro.android.common.notification.BigText");
        boolean z4 = extras.getBoolean("com.dradatro.android.common.notification.updateNotificationDataOnAppearing");
        Bundle bundle = extras.getBundle("com.dradatro.android.common.notification.ContentIntentBundle");
        if (bundle != null) {
            Intent intent2 = (Intent) bundle.getParcelable("com.dradatro.android.common.notification.BroadcastIntent");
            if (intent2 != null) {
                if (bundle.getBoolean("com.dradatro.android.common.notification.BroadcastSendInsecure", true)) {
                    context.sendBroadcast(intent2);
                } else {
                    PackageManager packageManager = context.getPackageManager();
                    String string4 = bundle.getString("com.dradatro.android.common.notification.BroadcastPermission");
                    String string5 = bundle.getString("com.dradatro.android.common.notification.BroadcastPermissionPackage");
                    if (string4 == null || string5 == null) {
                        context.sendBroadcast(intent2);
                    } else if (packageManager.checkPermission(string4, string5) == 0) {
                        context.sendBroadcast(intent2, string4);
                    }
                }
                bundle.remove("com.dradatro.android.common.notification.BroadcastIntent");
            }
        }
        if (string == null || string.length() <= 0) {
            Logger.forTag("NotificationReceiver").error("Cannot construct notification without title.");
            return;
        } else if (string2 == null || string2.length() <= 0) {
            Logger.forTag("NotificationReceiver").error("Cannot construct notification without text.");
            return;
        } else if (i <= 0) {
            Logger.forTag("NotificationReceiver").error("Cannot construct notification without small icon.");
            return;
        } else {
            if (z4) {
                NotificationController notificationManager2 = AppEnvironment.getInstance().configuration.getNotificationManager();
                if (notificationManager2 != null) {
                    NotificationContent notificationContent = new NotificationContent(string, string2);
                    NotificationContent poll = notificationManager2.poll();
                    if (poll == null) {
                        return;
                    }
                    string2 = poll.subtitle;
                    string = poll.title;
                }
            }
            Class classForName = classForName(string3);
            if (classForName == null) {
                Logger.forTag("NotificationReceiver").error("Cannot construct notification without content intent class.");
                return;
            }
            Intent intent3 = new Intent(context, classForName);
            intent3.putExtra("com.dradatro.android.common.notification.Bundle", extras.getBundle("com.dradatro.android.common.notification.ContentIntentBundle"));
            intent3.putExtra("local_notification", true);
            intent3.addFlags(603979776);
            PendingIntent activity = PendingIntent.getActivity(context, (int) (Math.random() * 10000.0d), intent3, 134217728);
            Bitmap bitmap = null;
            if (i2 != 0) {
                bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), i2);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setColor(context.getResources().getColor(R.color.primary));
            builder.setContentTitle(string);
            builder.setContentText(string2);
            if (z3) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(string2));
            }
            builder.setContentIntent(activity);
            builder.setSmallIcon(i);
            builder.setWhen(j);
            builder.setAutoCancel(true);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
            addActionFromBundle(builder, context, extras, "com.dradatro.android.common.notification.Action1IconId", "com.dradatro.android.common.notification.Action1Title", "com.dradatro.android.common.notification.Action1IntentClassName", "com.dradatro.android.common.notification.Action1IntentBundle");
            addActionFromBundle(builder, context, extras, "com.dradatro.android.common.notification.Action2IconId", "com.dradatro.android.common.notification.Action2Title", "com.dradatro.android.common.notification.Action2IntentClassName", "com.dradatro.android.common.notification.Action2IntentBundle");
            addActionFromBundle(builder, context, extras, "com.dradatro.android.common.notification.Action3IconId", "com.dradatro.android.common.notification.Action3Title", "com.dradatro.android.common.notification.Action3IntentClassName", "com.dradatro.android.common.notification.Action3IntentBundle");
            Notification build = builder.build();
            if (z) {
                build.defaults |= 2;
            }
            if (z2) {
                build.defaults |= 1;
            }
            build.flags = 16;
            notificationManager.notify("dradatroNotification", 786, build);
            return;
        }
    }

    @TargetApi(16)
    private static boolean addActionFromBundle(NotificationCompat.Builder builder, Context context, Bundle bundle, String str, String str2, String str3, String str4) {
        int i = bundle.getInt(str);
        String string = bundle.getString(str2);
        String string2 = bundle.getString(str3);
        if (i <= 0 || string2 == null || string == null || string.length() <= 0) {
            return false;
        }
        Class classForName = classForName(string2);
        if (classForName == null) {
            return false;
        }
        Intent intent = new Intent(context, classForName);
        Bundle bundle2 = bundle.getBundle(str4);
        if (bundle2 != null) {
            Bundle bundleCopy = new Bundle(bundle2);
            bundleCopy.keySet();
            intent.putExtra("com.dradatro.android.common.notification.Bundle", bundleCopy);
        }
        intent.putExtra("com.dradatro.android.common.notification.NotificationTag", "dradatroNotification");
        intent.putExtra("com.dradatro.android.common.notification.NotificationId", 786);
        intent.addFlags(603979776);
        builder.addAction(i, string, PendingIntent.getActivity(context, ((int) (Math.random() * 10000.0d)) + 1, intent, 134217728));
        return true;
    }

    private static Class<?> classForName(String str) {
        Class<?> cls = null;
        if (str != null) {
            try {
                cls = Class.forName(str);
            } catch (ClassNotFoundException e) {
                Logger.forTag("NotificationReceiver").error(new Exception().getStackTrace()[0].getMethodName(), e);
            }
        }
        return cls;
    }
}
