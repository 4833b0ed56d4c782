/*
 * Hosts a share sheet that slides up over the current screen with no window transition. onCreate
 * hands the intent's fragment arguments to the ShareLayout and shows the sheet after its first
 * layout pass. When the sheet reports it is hidden, the activity finishes, so back presses and the
 * sheet's own dismissal both end the same way. finish also drops two sticky event types, so a
 * later share screen does not pick up results left from this one.
 */
package com.dradatro.android.common.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.activities.base.DradatroEmptyFragmentActivity;
import com.dradatro.android.common.view.ShareLayout;
import com.dradatro.android.common.view.SlideBottomLayout;

import app.core.AppEnvironment;
import app.core.CommonUtils;
import app.core.FacebookHelper;
import app.core.SharingErrorEvent;
import app.core.SocialPostLoadedEvent;

import com.dradatro.android.heartrate.R;
import org.greenrobot.eventbus.EventBus;

public class SharingActivity extends DradatroBaseFragmentActivity
{
    public ShareLayout shareLayout;
    /**
     * Created with the activity, but its methods dereference shareLayout, so they depend on
     * onCreate having assigned it from an intent with extras.
     */
    public final SharingController sharingController = new SharingController();

    /**
     * The sheet's answer to the sharing fragment: the message being edited or a share app chosen
     * brings the sheet up to its button, so that it isn't left half out of view.
     */
    public final class SharingController
    {
        public void onMessageClicked()
        {
            shareLayout.snapToFab();
        }

        public void onShareClicked()
        {
            shareLayout.snapToFab();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Passing zero for both animations turns off the window transition, leaving the sheet's
        // own slide as the only visible motion.
        overridePendingTransition(0, 0);
        inflateContent(R.layout.activity_sharing);

        // Without extras there are no share details to show, so the else branch closes the
        // activity at once.
        if (getIntent().getExtras() != null)
        {
            this.shareLayout = (ShareLayout) findViewById(R.id.activity_sharing_share_layout);

            Bundle shareDetails = DradatroEmptyFragmentActivity.getFragmentArguments(getIntent());
            this.shareLayout.setShareDetails(getSupportFragmentManager(), shareDetails);

            // Finishing on hide means onBackPressed's hide() ends the activity only once the sheet
            // is out of view.
            this.shareLayout.setOnViewMoveListener(new SlideBottomLayout.OnViewMoveListener()
            {
                @Override
                public void onHidden()
                {
                    finish();
                }
            });
            // show2 waits for the first global layout so the sheet has measured sizes. The
            // listener removes itself first, so later layout passes do not show the sheet again.
            this.shareLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // removeOnGlobalLayoutListener exists from API 16. Older releases only offer
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= 16)
                    {
                        shareLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else
                    {
                        shareLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    shareLayout.show2();
                }
            });

            // Phones are locked to portrait unless the caller sets this extra to true. Tablets
            // rotate freely either way.
            boolean landscapeAllowed = getIntent().getBooleanExtra("extra_landscape_allowed", false);
            if (!CommonUtils.isTablet(this) && !landscapeAllowed)
            {
                // limit screen rotation on phones
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        else
        {
            finish();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(this, "share_view");
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the exit animation is replaced with none.
        overridePendingTransition(0, 0);
        // Sticky events stay on the bus after delivery, so they are removed here.
        EventBus.getDefault().removeStickyEvent(SharingErrorEvent.class);
        EventBus.getDefault().removeStickyEvent(SocialPostLoadedEvent.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the helper so it can complete flows it started from this
        // activity.
        FacebookHelper.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // shareLayout is null when the intent had no extras. In that case there is no sheet to
        // hide, so the activity finishes directly.
        if (this.shareLayout != null)
        {
            this.shareLayout.hide();
        }
        else
        {
            finish();
        }
    }
}
