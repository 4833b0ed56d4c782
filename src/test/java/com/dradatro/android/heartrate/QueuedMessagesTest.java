/*
 * Fills a MessageQueue with a plain message followed by a link item, installs it as the shared
 * instance, then launches the app and steps through the dialog the main screen shows. The first OK
 * starts the whiteboard activity for the link. The second OK closes the dialog and clears the
 * queue's dialog field. A whiteboard activity built from the started intent is then checked to
 * load the link's URL in its WebView.
 */
package com.dradatro.android.heartrate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.MessageWhiteboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.MessageQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages the server sends with the user's data, queued as MeResponseListener queues them:
 * the main screen shows the first in a dialog, its OK button hands on to the next; a link message
 * opens as a web page; OK on the last closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuedMessagesTest {

    @Test
    public void mainScreenShowsQueuedMessagesOneAfterTheOther() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppStart.installProviders(application);
        MessageQueue queue = new MessageQueue();
        // Installed before the launch so the main screen finds these messages when it starts.
        MessageQueue.instance = queue;
        queue.addMessage("Welcome", "Gold is unlocked", null, null, null);
        // LinkItem is an inner class, so it is created through the queue instance; it is added to
        // items directly, after the plain message, which makes it the second item.
        queue.items.add(queue.new LinkItem("News", "http://localhost/news"));

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        // The Dialog object is kept here because queue.dialog is set to null after the last OK,
        // and the test still needs to check that it has closed.
        Dialog dialog = queue.dialog.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("Welcome", ((TextView) dialog.findViewById(R.id.dialog_message_title)).getText().toString());
        // Since the next item is a link, this click shows up as an activity started from the main
        // screen's shadow.
        dialog.findViewById(R.id.dialog_message_confirm).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageWhiteboardActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost/news", page.getStringExtra("url"));

        // This OK acts on the link, the last item in the queue.
        dialog.findViewById(R.id.dialog_message_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertNull(queue.dialog);

        // The whiteboard is built from the intent the main screen started, so the URL it loads is
        // the one that came through the queue.
        Activity whiteboard = Robolectric.buildActivity(MessageWhiteboardActivity.class, page).setup().get();
        WebView webView = (WebView) whiteboard.findViewById(R.id.activity_message_whiteboard_webview);
        assertEquals("http://localhost/news", shadowOf(webView).getLastLoadedUrl());
        MessageQueue.instance = null;
    }
}
