/*
 * An abstract AppCompatActivity; every subclass must implement shouldReportBehaviour, and there is
 * no default answer.
 */
package com.dradatro.android.common.behaviour2.queue;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: each says whether its user behaviour is reported.
 */
public abstract class BehaviourReporterFragmentActivity extends AppCompatActivity {
    protected abstract boolean shouldReportBehaviour();
}
