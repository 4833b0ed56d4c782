/*
 * Lists the pending registration steps, one per line, and reports the user's choice back through
 * the result code and, on back, an extra. The steps arrive through a static field rather than the
 * intent.
 */
package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;


import com.dradatro.android.heartrate.R;
import java.util.Collection;

/**
 * Shown after a registration that leaves steps to do: tells what the account brings and which
 * steps are left. Continue ends it with RESULT_OK, back with the screen name in
 * "last_shown_screen".
 */
public class RegistrationBenefitsActivity extends Activity {
    /**
     * The registration steps still to do, handed over by LoginNavigator.prepareRegistrationBenefits.
     */
    public static Collection<?> pendingSteps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_benefits);
        // With no steps handed over, the layout's own text stays. Each step is shown by its
        // toString, and steps A and B appear as "A", a newline, then "B".
        if (pendingSteps != null) {
            ((TextView) findViewById(R.id.registration_benefits_steps)).setText(TextUtils.join("\n", pendingSteps));
        }
        findViewById(R.id.registration_benefits_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extra on continue; the caller tells the two exits apart by the result code.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller sees this screen's
        // name.
        setResult(RESULT_CANCELED, new Intent().putExtra("last_shown_screen", "registration_benefits"));
        super.onBackPressed();
    }
}
