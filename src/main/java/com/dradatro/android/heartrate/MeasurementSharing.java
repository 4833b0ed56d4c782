/*
 * Builds one share request for a measurement and uses it twice. The request goes to
 * SharingService, which fetches the post text, and it also goes with the display options to
 * SharingActivity, so the service and the sheet work on the same measurement. The measurement's
 * type picks the sheet's picture.
 */
package com.dradatro.android.heartrate;

import android.content.Intent;
import android.os.Bundle;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.common.sharing.SharingService;
import com.dradatro.android.common.ui.activities.SharingActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.heartrate.activities.base.HeartRateBaseActivity;

import app.core.HeartRateSummaryRequest;
import app.core.SessionDataManager;
import app.core.SettingsViewModel;
import app.core.SharingOptions;

/**
 * Opens the share sheet for a measurement (from its detail screen, or after measuring when the
 * auto-share setting is on): the sharing service fetches the post text of the measurement's
 * summary, which the sheet shows under the picture of its type.
 */
public final class MeasurementSharing {

    /**
     * measurement carries the bpm in defaultIndex and the type in scaleMode; this works both for
     * the main screen's shared model and for a detail screen's own copy.
     */
    public static void open(HeartRateBaseActivity activity, SettingsViewModel measurement) {
        // The summary counts all stored measurements and averages the resting ones.
        int[] stats = SessionDataManager.getInstance(activity).getSessionStats();
        // The two stats go in the order getSessionStats returns them: stats[0], then stats[1].
        HeartRateSummaryRequest request = new HeartRateSummaryRequest(measurement.defaultIndex.get(), measurement.scaleMode.get(), stats[0], stats[1]);

        SharingOptions options = new SharingOptions();
        options.showPredefinedMessage = true;
        options.showUserMessage = true;
        options.showEmotions = true;
        options.hasImage = true;
        // Any type without its own picture, including the custom one, falls to the default branch.
        switch (measurement.scaleMode.get()) {
            case BEFORE_SPORT:
                options.imageResource = R.drawable.ic_hr_type_before_sport_medium;
                break;
            case AFTER_SPORT:
                options.imageResource = R.drawable.ic_hr_type_after_sport_medium;
                break;
            case REST:
                options.imageResource = R.drawable.ic_hr_type_sleep_medium;
                break;
            case MAX:
                options.imageResource = R.drawable.ic_hr_type_max_medium;
                break;
            default:
                options.imageResource = R.drawable.ic_hr_type_custom_medium;
                break;
        }

        // The service starts before the sheet opens, so the fetch is under way while the sheet
        // comes up.
        activity.startService(SharingService.createIntent(activity, request));

        Bundle arguments = new Bundle();
        // Both objects travel as Serializable inside the fragment arguments bundle, not as plain
        // extras of the intent.
        arguments.putSerializable("sharingOptions", options);
        arguments.putSerializable("sharingInfo", request);
        Intent intent = new Intent(activity, SharingActivity.class);
        intent.putExtra(DradatroEmptyFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS, arguments);
        activity.startActivity(intent);
    }
}
