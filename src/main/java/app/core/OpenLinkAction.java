/*
 * Handles a click by reporting it, then opening the Uri's link query parameter in whatever
 * activity handles ACTION_VIEW.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenLinkAction extends ClickAction {

    private static final String TAG = OpenLinkAction.class.getSimpleName();

    private final Context context;
    private final Uri uri;

    public OpenLinkAction(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public final void perform() {
        // Reporting runs first, so the click is reported even when no link parameter exists.
        reportNativeClick(context, uri);
        String link = this.uri.getQueryParameter("link");
        if (link == null) {
            return;
        }
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed when context is not an Activity, since starting an activity from another context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final ClickActions.ActionType getType() {
        return ClickActions.ActionType.OPEN_LINK;
    }
}
