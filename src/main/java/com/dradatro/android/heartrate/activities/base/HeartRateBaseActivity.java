package com.dradatro.android.heartrate.activities.base;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

/**
 * Base of the heart-rate app's own screens.
 */
public abstract class HeartRateBaseActivity extends DradatroBaseFragmentActivity {
}
