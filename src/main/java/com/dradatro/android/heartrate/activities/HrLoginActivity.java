package com.dradatro.android.heartrate.activities;

import com.dradatro.android.common.ui.activities.BaseLoginActivity;

/**
 * The heart-rate app's login screen: the common login screen with the app's pages.
 */
public class HrLoginActivity extends BaseLoginActivity {
}
