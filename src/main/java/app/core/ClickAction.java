/*
 * Base for click handlers that run through perform(); subclasses share reportNativeClick, which
 * pings a report URL taken from the click Uri's query.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

public abstract class ClickAction {

    protected static void reportNativeClick(Context context, Uri uri) {
        final String nativeClickReportUrl = uri.getQueryParameter("native_click_report_url");
        // A null or empty parameter skips both the report and the analytics tracking.
        if (nativeClickReportUrl != null && nativeClickReportUrl.length() > 0) {
            ReportClickTask task = new ReportClickTask();
            AsyncTaskInstrumentation.execute(task, new String[]{nativeClickReportUrl});
            AnalyticsUtils.trackClick(context);
        }
    }

    public abstract void perform();

    public abstract ClickActions.ActionType getType();
}
