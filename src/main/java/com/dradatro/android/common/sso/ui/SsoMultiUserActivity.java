/*
 * Shows one dialog on creation and ties the activity's life to it: the dialog's dismiss listener
 * sets the result and finishes, so every way out of the dialog ends the screen.
 */
package com.dradatro.android.common.sso.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.heartrate.R;


/**
 * Tells the user that the apps on this device share one login, with a link to the help article;
 * the activity finishes with RESULT_OK when the dialog goes.
 */
public class SsoMultiUserActivity extends DradatroBaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The OK button has no listener of its own; an AlertDialog button dismisses the dialog
        // anyway, which reaches the dismiss listener.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.sso_multi_user_title)
                .setMessage(R.string.sso_multi_user_message)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.sso_multi_user_learn_more, new DialogInterface.OnClickListener() {
                    /**
                     * Dialog button handler that opens the help article in whatever app handles web
                     * links.
                     */
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The action string is the value of Intent.ACTION_VIEW.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://help.example/hc/articles/200363241"));
                        SsoMultiUserActivity.this.startActivity(intent);
                    }
                })
                .create();
        // Set after create so it covers every button and the back key; after the learn-more button
        // the article opens and the activity still finishes, since that button also dismisses the
        // dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            /**
             * However the dialog is dismissed, the activity finishes with result -1, which is
             * Activity.RESULT_OK.
             */
            @Override
            public final void onDismiss(DialogInterface dialog) {
                SsoMultiUserActivity.this.setResult(-1);
                SsoMultiUserActivity.this.finish();
            }
        });
        dialog.show();
    }
}
