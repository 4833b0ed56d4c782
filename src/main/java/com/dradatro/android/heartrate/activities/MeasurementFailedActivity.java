/*
 * Shows the failure layout through the base class's inflateContent. Its retry button only finishes
 * this screen, which returns to the activity that started it; nothing new is started.
 */
package com.dradatro.android.heartrate.activities;

import android.os.Bundle;
import android.view.View;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.activities.base.HeartRateBaseActivity;

/**
 * Shown when a measurement ends without a result: says so, and its button goes back to the
 * measurement screen.
 */
public class MeasurementFailedActivity extends HeartRateBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = inflateContent(R.layout.activity_measurement_failed);
        content.findViewById(R.id.activity_measurement_failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
