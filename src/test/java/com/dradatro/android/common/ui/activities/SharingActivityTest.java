/*
 * Robolectric tests of the measurement share sheet, SharingActivity hosting a SharingFragment.
 * Every test starts it through open(), which packs sharing options and info into the
 * fragment-argument extra, sets the activity up and drains the main looper. The tests check four
 * things: the predefined text and the app grid, the short-message limit, the toast when no social
 * switch is on, and the hint bubble's layout and single close.
 */
package com.dradatro.android.common.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.ui.view.bubble.BubbleView;
import com.dradatro.android.common.view.ShareAppsLayout;
import com.dradatro.android.heartrate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.ApiPath;
import app.core.AppSession;
import app.core.ShareImageTask;
import app.core.SharingFragment;
import app.core.SharingInfo;
import app.core.SharingOptions;
import app.core.SocialLoginFactory;

/** The share sheet for a measurement: its text, the app grid, the message limit, no account chosen. */
@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {

    private static SharingActivity open() {
        SharingOptions options = new SharingOptions();
        // Both the free message box and the fixed text are shown; the first test reads the fixed
        // text back.
        options.showUserMessage = true;
        options.showPredefinedMessage = true;
        options.predefinedMessageText = "Today's heart rate: 72 bpm";
        // The info carries a text key, the API path to share through and, as its parameter, a
        // heartRate of 72.
        SharingInfo info = new SharingInfo("Health.heartRate.summary", ApiPath.SOCIAL_V2_SESSION);
        info.parameters.put("heartRate", 72);
        Bundle arguments = new Bundle();
        arguments.putSerializable("sharingOptions", options);
        arguments.putSerializable("sharingInfo", info);
        arguments.putBoolean("hideBubbleOnboarding", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharingActivity.class);
        // The arguments travel under the base activity's fragment-argument extra.
        intent.putExtra(DradatroEmptyFragmentActivity.EXTRA_FRAGMENT_ARGUMENTS, arguments);
        SharingActivity activity = Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
        // Runs posted work so the fragment and its views are in place before a test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SharingFragment fragment(SharingActivity activity) {
        // The sharing fragment sits in the container with this id.
        return (SharingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_session_detail_sharing);
    }

    @Test
    public void sheetShowsTheMeasurementTextAndTheSendApps() {
        // Registers one activity that answers ACTION_SEND for text/plain in the default category,
        // so the grid lists exactly that one app.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception for a malformed MIME type; here that becomes
            // a test failure.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);

        SharingActivity activity = open();
        TextView text = (TextView) activity.findViewById(R.id.fragment_sharing_predefined_message);
        assertEquals("Today's heart rate: 72 bpm", text.getText().toString());
        ShareAppsLayout apps = (ShareAppsLayout) activity.findViewById(R.id.fragment_sharing_apps_container);
        assertEquals(1, apps.getChildCount());
    }

    @Test
    public void overLongTweetIsRefusedWithRemainingCharacters() {
        // The short-message switch is on and tokens are put in the store below, so the message box
        // is held to the short limit.
        AppSession.instance.twitterChecked.set(true);
        // The Twitter helper is one per process and keeps the token store it was made with.
        SocialLoginFactory.getInstance(RuntimeEnvironment.getApplication()).tokenStore.preferences.edit()
                .putString("auth_key", "token").putString("auth_secret_key", "secret").commit();
        SharingActivity activity = open();
        EditText message = (EditText) activity.findViewById(R.id.fragment_sharing_user_message);
        TextView remaining = (TextView) activity.findViewById(R.id.fragment_sharing_remaining_characters);

        // 117 characters already leave 0 remaining. The appended character is refused, so the
        // length stays 117 and the count stays at 0.
        message.setText(TextUtils.join("", java.util.Collections.nCopies(117, "a")));
        assertEquals("0 characters remaining", remaining.getText().toString());
        message.append("b");
        assertEquals(117, message.getText().length());
        assertEquals("0 characters remaining", remaining.getText().toString());
    }

    @Test
    public void shareWithNoAccountSaysSo() {
        SharingActivity activity = open();
        SharingFragment fragment = fragment(activity);
        // With both switches off, the button has no account to share to and shows a toast instead.
        fragment.twitterSwitch.setChecked(false);
        fragment.facebookSwitch.setChecked(false);

        activity.findViewById(R.id.fragment_session_detail_sharing_floating_action_button).performClick();
        assertEquals("Please select Facebook or Twitter to share.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSwitchBubbleKeepsItsMarkToItsSizeAndLeavesOnceThoughTouchedTwice() {
        SharingActivity activity = open();
        SharingFragment fragment = fragment(activity);
        // An array, so the lambda can count how often the bubble closes.
        int[] closed = {0};
        // Anchors the bubble at the first switch; the callback runs each time the bubble finishes.
        new ShareImageTask(activity.getWindow(), fragment.facebookSwitch, activity, fragment.facebookSwitch, fragment.twitterSwitch)
                .draw(finished -> closed[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The bubble is added to the window's decor view as its last child.
        BubbleView bubble = (BubbleView) decor.getChildAt(decor.getChildCount() - 1);
        // Only the annotation is two thirds of the display wide; the bullseye wraps its image.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bubble.getChildAt(0).getLayoutParams().width);

        // A down event at (1,1). Sent twice to the bubble, it must close the bubble only once.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        bubble.onTouchEvent(down);
        bubble.onTouchEvent(down);
        assertEquals(1, closed[0]);
    }
}
