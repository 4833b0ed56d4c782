/*
 * Builds a notification through a shared NotificationCompat.Builder, with a strategy chosen by
 * platform level deciding where the title, text, icon and actions go. From Jelly Bean on, the
 * calls pass straight to the builder; on earlier levels they are drawn into a custom RemoteViews
 * layout. Callers configure the content through strategy and must call applyStyle, or the older
 * path's layout never reaches the builder; the builder field stays reachable for settings the
 * strategy lacks.
 */
package app.core;

import android.app.PendingIntent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.heartrate.R;

public final class NotificationHelper {
    public NotificationStrategy strategy;
    public NotificationCompat.Builder builder;

    public NotificationHelper(final SharingService context) {
        this.builder = new NotificationCompat.Builder(context);
        // The accent colour is set at every platform level, before the strategy is chosen.
        this.builder.setColor(context.getResources().getColor(R.color.primary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.strategy = new CompatNotificationStrategy((byte) 0);
        } else {
            this.strategy = new RemoteNotificationStrategy(context);
        }
    }

    /**
     * Each method maps one piece of notification content onto whatever target the implementation
     * writes to.
     */
    public interface NotificationStrategy {
        void setIconResource(int icon);

        void addAction(int icon, String title, PendingIntent intent);

        void setTitle(String title);

        void setContentIntent(PendingIntent intent);

        void setContentText(String text);

        void applyStyle();
    }

    /**
     * Jelly Bean and later: writes straight into the builder. setIconResource and applyStyle do nothing here,
     * so the small icon must be set on the builder by the caller.
     */
    private final class CompatNotificationStrategy implements NotificationStrategy {
        private CompatNotificationStrategy() {
        }

        /* synthetic */ CompatNotificationStrategy(byte b) {
            // The byte argument is ignored; this constructor only delegates to the private
            // no-argument one.
            this();
        }

        @Override
        public final void setIconResource(final int icon) {
        }

        @Override
        public final void addAction(final int icon, final String title, final PendingIntent intent) {
            // Here every action goes to the builder with no limit on how many, unlike the two-slot
            // layout.
            NotificationHelper.this.builder.addAction(icon, title, intent);
        }

        @Override
        public final void setTitle(final String title) {
            NotificationHelper.this.builder.setContentTitle(title);
        }

        @Override
        public final void setContentIntent(final PendingIntent intent) {
            NotificationHelper.this.builder.setContentIntent(intent);
        }

        @Override
        public final void setContentText(final String text) {
            NotificationHelper.this.builder.setContentText(text);
        }

        @Override
        public final void applyStyle() {
        }
    }

    /**
     * Pre-Jelly Bean: draws the content into a custom layout that applyStyle() attaches to the builder.
     */
    private final class RemoteNotificationStrategy implements NotificationStrategy {
        private RemoteViews remoteViews;
        /**
         * These are the two action slots in the custom layout, and addAction fills them in call
         * order.
         */
        private int[] buttonIds;
        /**
         * Counts every addAction call, including calls beyond the available slots.
         */
        private int buttonIndex;

        public RemoteNotificationStrategy(final SharingService context) {
            this.buttonIndex = 0;
            this.buttonIds = new int[]{R.id.notification_button1, R.id.notification_button2};
            this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
        }

        @Override
        public final void setIconResource(final int icon) {
            this.remoteViews.setImageViewResource(R.id.notification_icon, icon);
        }

        @Override
        public final void addAction(final int icon, final String title, final PendingIntent intent) {
            // Only the first two actions are shown: a third call finds buttonIndex 2, which is not
            // below length 2, so it is dropped although the counter still advances.
            if (this.buttonIndex < this.buttonIds.length) {
                this.remoteViews.setOnClickPendingIntent(this.buttonIds[this.buttonIndex], intent);
                this.remoteViews.setImageViewResource(this.buttonIds[this.buttonIndex], icon);
                // 0 is View.VISIBLE, so a slot is made visible only once an action fills it.
                this.remoteViews.setViewVisibility(this.buttonIds[this.buttonIndex], 0);
            }
            ++this.buttonIndex;
        }

        @Override
        public final void setTitle(final String title) {
            this.remoteViews.setTextViewText(R.id.notification_title, title);
            this.remoteViews.setViewVisibility(R.id.notification_title, 0);
        }

        @Override
        public final void setContentIntent(final PendingIntent intent) {
            // Both strategies put the tap intent on the builder itself rather than on a layout
            // view.
            NotificationHelper.this.builder.setContentIntent(intent);
        }

        @Override
        public final void setContentText(final String text) {
            this.remoteViews.setTextViewText(R.id.notification_text, text);
            this.remoteViews.setViewVisibility(R.id.notification_text, 0);
        }

        @Override
        public final void applyStyle() {
            // Until this runs, nothing written into remoteViews reaches the builder.
            NotificationHelper.this.builder.setContent(this.remoteViews);
        }
    }
}
