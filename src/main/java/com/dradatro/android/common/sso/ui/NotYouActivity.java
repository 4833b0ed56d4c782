/*
 * Screen that shows who is signed in: the name from UserSession, the login type, a premium badge
 * and an avatar. It also offers three buttons. onCreate builds the view and registers this
 * activity as the click listener of all three buttons. onClick only singles out the
 * log-in-with-another-account button, which logs the user out, opens the login screen and reports
 * a tracking event. The close and use-active-device buttons both act as back. On KitKat and later
 * the toolbar is pushed below the status bar, and on Lollipop and later the content is also laid
 * out behind it.
 */
package com.dradatro.android.common.sso.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;

import app.core.AppEnvironment;
import app.core.AvatarLoader;
import app.core.UserHelper;
import app.core.UserSession;
import com.dradatro.android.heartrate.R;

public class NotYouActivity extends DradatroBaseFragmentActivity implements View.OnClickListener
{
    /**
     * The page name and this action are sent together in the trackEvent call in onClick.
     */
    private static final String LOG_IN_WITH_ANOTHER_ACCOUNT_TRACKING_ACTION = "login_with_different_account";
    private static final String PAGE_NAME = "sso_login";

    /**
     * Kept as a field so onClick can tell this button apart by comparing the clicked view by
     * identity.
     */
    private View logInWithAnotherAccountButton;
    private View toolbarView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_not_you);
        this.toolbarView = this.findViewById(R.id.activity_not_you_toolbar);

        View closeButton = this.findViewById(R.id.activity_not_you_close);
        View useActiveDevice = this.findViewById(R.id.activity_not_you_use_active_device);
        this.logInWithAnotherAccountButton = this.findViewById(R.id.activity_not_you_log_in_with_another_account);

        TextView loggedInAsTitle  = (TextView) this.findViewById(R.id.activity_not_you_logged_in_as_title);
        String loggedInAs = UserSession.getInstance().firstName.get() + " " + UserSession.getInstance().lastName.get();
        loggedInAsTitle.setText(loggedInAs);

        TextView loggedInAsDescription  = (TextView) this.findViewById(R.id.activity_not_you_logged_in_as_description);
        final String loginTypeName = UserSession.getInstance().getLoginTypeName(this);
        // When the login type name is null or empty, the description keeps whatever text the
        // layout gives it.
        if (!TextUtils.isEmpty(loginTypeName))
        {
            String aloggedInAsDescription = this.getString(R.string.sso_logged_in_with, loginTypeName);
            loggedInAsDescription.setText(aloggedInAsDescription);
        }

        ImageView premiumIndicator = (ImageView) this.findViewById(R.id.activity_not_you_logged_in_premium_image);
        final ImageView loggedInAsImage  = (ImageView) this.findViewById(R.id.activity_not_you_logged_in_as_image);
        final boolean isUserPremiumUser = AppEnvironment.getInstance().configuration.isUserPremiumUser();

        // The badge is only ever made visible here, so for non-premium users the layout's own
        // visibility stands.
        if(isUserPremiumUser)
            premiumIndicator.setVisibility(View.VISIBLE);

        AvatarLoader.load(this, loggedInAsImage);

        // From KitKat the toolbar gets a top margin equal to the status bar height, so it sits
        // below the status bar when content is drawn behind it.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            // The cast requires the toolbar's parent to be a LinearLayout; any other parent throws
            // ClassCastException.
            LinearLayout.LayoutParams toolbarLayoutParams = (LinearLayout.LayoutParams) this.toolbarView.getLayoutParams();

            // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
            // when it is absent, so the margin falls back to 0.
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            final int statusBarHeight = resourceId > 0 ? this.getResources().getDimensionPixelSize(resourceId) : 0;
            toolbarLayoutParams.topMargin = statusBarHeight;
            this.toolbarView.setLayoutParams(toolbarLayoutParams);

        }

        // All three buttons share this one listener; onClick tells them apart.
        closeButton.setOnClickListener(this);
        useActiveDevice.setOnClickListener(this);
        this.logInWithAnotherAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if(view == this.logInWithAnotherAccountButton)
        {
            // we log out the user and get back to the login page
            new UserHelper();
            // Order matters: the user is logged out first, then the login screen is opened, then
            // the event is reported.
            UserHelper.logoutUser(this);

            AppEnvironment.getInstance().configuration.startLoginActivity(this);

            AppEnvironment.getInstance().configuration.getTrackingReporter().trackEvent(this, PAGE_NAME, LOG_IN_WITH_ANOTHER_ACCOUNT_TRACKING_ACTION, null, null);
        }
        else
        {
            // Any other click, whether close or use-active-device, behaves like pressing back.
            this.onBackPressed();
        }
    }
}
