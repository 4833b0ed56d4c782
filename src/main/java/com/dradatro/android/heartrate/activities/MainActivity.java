/*
 * Checks each intent for an "open_url" link, on the first creation and on every new intent. For a
 * user with no login connected, it parks the intent in linkIntent and starts the login screen,
 * then dispatches the link only when login returns RESULT_OK. Each resume checks the login state
 * through SsoUiHelper and shows at most one queued server message. Creation also shows the
 * what's-new screen after an update and any pending promo code, and starts a measurement sync.
 */
package com.dradatro.android.heartrate.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dradatro.android.common.ui.activities.MessageWhiteboardActivity;
import com.dradatro.android.common.ui.drawer.MaterialDrawerActivity;
import com.dradatro.android.common.whatsnew.WhatsNewActivity;

import app.core.AppEnvironment;
import app.core.DeepLinkHelper;
import app.core.MessageQueue;
import app.core.MessageQueueDrainer;
import app.core.PromoCodeDialog;
import app.core.ShowMessageRunnable;
import app.core.SsoUiHelper;
import app.core.UserSession;

/**
 * The launcher activity: the drawer's screens, the measurement screen (MainFragment) first. As the
 * start activity it also takes the links the deep-link screen hands on ("open_url"): a user who
 * is not logged in logs in first, then the link goes back to the deep-link screen.
 */
public class MainActivity extends MaterialDrawerActivity {
    /**
     * Request code that ties the login result back to the parked link.
     */
    private static final int REQUEST_LOGIN_FOR_LINK = 201;

    /**
     * True while MainFragment measures.
     */
    public boolean sessionRunning;

    /**
     * The intent that waits for login. It is cleared once handled, stays as is on any other
     * result, and the next parked link replaces it.
     */
    private Intent linkIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first creation: a recreated activity still has its old intent, which would
        // otherwise open the same link again.
        if (savedInstanceState == null) {
            openLink(getIntent());
        }
        WhatsNewActivity.showAfterUpdate(this);
        PromoCodeDialog.showPendingPromo(this);
        MeasurementDetailActivity.syncMeasurements(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running instance that receives a new intent, as with a single-top start, checks it the
        // same way.
        openLink(intent);
    }

    private void openLink(Intent intent) {
        // Login is needed only for an intent that has a link while no login is connected; every
        // other intent goes straight to DeepLinkHelper.
        if (!TextUtils.isEmpty(intent.getStringExtra("open_url")) && !UserSession.getInstance().isAnyLoginConnected()) {
            linkIntent = intent;
            Intent login = new Intent(this, AppEnvironment.getInstance().configuration.getAppStartConfiguration().getLoginClass());
            login.putExtra("startMainActivityAfterLoginProcess", false);
            startActivityForResult(login, REQUEST_LOGIN_FOR_LINK);
        } else {
            DeepLinkHelper.handleDeepLink(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request code, a cancelled login or no parked link all leave nothing to open.
        if (requestCode == REQUEST_LOGIN_FOR_LINK && resultCode == Activity.RESULT_OK && linkIntent != null) {
            DeepLinkHelper.handleDeepLink(this, linkIntent);
            linkIntent = null;
        }
    }

    /**
     * The "logged in as" snackbar after a sign-in with the device account, and the login state checks.
     */
    private SsoUiHelper ssoUiHelper;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Created after onCreate, against the content view. onResume and dispatchTouchEvent use
        // it, and the framework calls onPostCreate before onResume.
        ssoUiHelper = new SsoUiHelper(this, findViewById(android.R.id.content));
    }

    @Override
    public void onResume() {
        super.onResume();
        // login is not mandatory here
        ssoUiHelper.ensureLoggedIn(false);
        showQueuedMessage();
    }

    /**
     * The messages the server sent with the user's data (MeResponseListener queues them): one is
     * shown on each resume while no message dialog is open; the dialog's OK button shows the next.
     */
    private void showQueuedMessage() {
        MessageQueue queue = MessageQueue.instance;
        // An open dialog means a message is already showing, and its OK button shows the next one;
        // starting another here would stack two dialogs.
        if (queue != null && queue.dialog == null && !queue.items.isEmpty()) {
            // The head item is removed before it is shown, so each message is shown once.
            new ShowMessageRunnable(queue, queue.items.remove(0), this,
                    new MessageQueueDrainer(queue, this, MessageWhiteboardActivity.class), MessageWhiteboardActivity.class).run();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes past the helper first and still reaches the normal dispatch.
        ssoUiHelper.dismissSnackbarOnTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public void setSessionRunning(boolean sessionRunning) {
        this.sessionRunning = sessionRunning;
    }
}
