/*
 * Receives a link and has DeepLinkHandler2 match its path against the @DeepLinkPath methods here.
 * Each matched method starts the configured main activity and closes this one. The login path is
 * marked REQUIRED, so the library handles login before that method runs.
 */
package com.dradatro.android.heartrate.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dradatro.android.deeplinking.engine.data.DeepLinkLoginType;

import app.core.AppEnvironment;
import app.core.DeepLinkHandler;
import app.core.DeepLinkHandler2;
import app.core.DeepLinkLogin;
import app.core.DeepLinkPath;
import app.core.DeepLinkPathParam;

/**
 * Opens the app's links (the package name as scheme): DeepLinkHandler2 dispatches the link to the
 * handler methods below; an unhandled or unparseable link and a link waiting for a login go to
 * the start activity.
 */
public class HrDeepLinkingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All the work happens in this call; the activity sets no layout of its own.
        DeepLinkHandler2.handleDeepLink(this, new DeepLinkHandler(this));
    }

    /**
     * &lt;package&gt;://main opens the main screen.
     */
    @DeepLinkPath(path = "main")
    public void openMain() {
        openMainActivity(new Intent());
    }

    /**
     * &lt;package&gt;://main/{item} opens the main screen at the drawer item with that id.
     */
    @DeepLinkPath(path = "main/{item}")
    public void openDrawerItem(@DeepLinkPathParam(name = "item") Integer item) {
        // The path segment arrives as the item id, e.g. main/3 puts current_item 3 on the intent.
        openMainActivity(new Intent().putExtra("current_item", item.intValue()));
    }

    /**
     * &lt;package&gt;://login opens the main screen once the user is logged in.
     */
    @DeepLinkPath(path = "login")
    @DeepLinkLogin(loginType = DeepLinkLoginType.REQUIRED)
    public void openLoggedIn() {
        openMainActivity(new Intent());
    }

    private void openMainActivity(Intent intent) {
        // The target class comes from the app configuration rather than being fixed here.
        intent.setClass(this, AppEnvironment.getInstance().configuration.getMainActivityClass());
        // With CLEAR_TOP and SINGLE_TOP, a running main activity is brought forward with the
        // activities above it cleared, and it gets the intent through onNewIntent instead of a
        // second instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing keeps this pass-through screen off the back stack.
        finish();
    }
}
