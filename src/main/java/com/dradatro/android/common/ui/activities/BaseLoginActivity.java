/*
 * Runs the sign-in screen: a pager with optional intro pages followed by the login pages, over a
 * background image that slides as the pages move, with a touch-blocking curtain shown while work
 * is in progress. Sign-in logic lives in the LoginController built in onCreate. The controller
 * calls back into this activity through the LoginView, Facebook, email and permission callbacks,
 * and the activity forwards button clicks and activity results to it. onCreate picks one of four
 * paths: forward straight to the main activity, let the controller's startup check handle things,
 * pass an already logged-in user on, or build the pager through initViews. The shared
 * AppSession.preferences object is created on demand wherever it is read, and its loginScreenShown
 * flag decides whether the intro pages are skipped.
 */
package com.dradatro.android.common.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dradatro.android.heartrate.R;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.dradatro.android.common.ui.HorizontalPagerIndicator;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.view.OffsetImageView;
import com.dradatro.android.common.ui.view.DradatroViewPager;

import app.core.AdvertisingIdStore;
import app.core.AppEnvironment;
import app.core.AppState;
import app.core.AppSession;
import app.core.AppStartConfiguration;
import app.core.CommonUtils;
import app.core.CurrentUserRequest;
import app.core.DeleteAccountCallback;
import app.core.DeleteAccountRequest;
import app.core.DeviceAccountHandler;
import app.core.EmailAdapterFactory;
import app.core.EmailAdapterFactory.DismissRunnable;
import app.core.EmailAdapterFactory.FocusEmailRunnable;
import app.core.EmailAdapterFactory.FocusPasswordRunnable;
import app.core.FacebookHandler;
import app.core.ImageSampler;
import app.core.LoginController;
import app.core.LoginNavigator;
import app.core.LoginPage;
import app.core.LoginPagerAdapter;
import app.core.Logger;
import app.core.MessageQueue;
import app.core.NoNetworkRunnable;
import app.core.PagerAdapterHolder;
import app.core.ProgressCallback;
import app.core.RequestCallback;
import app.core.PermissionResultCallback;
import app.core.ServerApi;
import app.core.ShowProgressRunnable;
import app.core.UserSession;

import at.dradatro.server.comm.resources.data.apps.MeResponse;
import at.dradatro.server.comm.resources.data.notifications.Notification;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the login screen. Subclasses can change the window colour through
 * getBackgroundColor and the progress handling, while the login, registration and page callbacks
 * are final and always go through the shared controller and pager.
 */
public abstract class BaseLoginActivity extends DradatroBaseFragmentActivity
        implements FacebookHandler.FacebookCallback, EmailAdapterFactory.EmailCallback, PermissionResultCallback,
        LoginController.LoginView {

    /**
     * The same drawable is decoded twice in updateBackground, once only for its size and once for
     * the pixels shown behind the pager.
     */
    private static final int SPLASH_IMAGE = R.drawable.splash;

    /**
     * The adapter for the view pager.
     */
    protected PagerAdapterHolder pagerAdapter;

    /**
     * Its pagingDisabled flag is set on the last page, on the email page and while progress is
     * shown, and is cleared again by back presses, progress hiding and backward drags.
     */
    protected DradatroViewPager viewPager;

    /**
     * A progress bar that is shown while processing.
     */
    protected ProgressBar progressBar;

    /**
     * Made visible by onLoginSuccess and hidden by onLoginFinished and onStop. It stays null when
     * initViews never ran, hence the null checks.
     */
    protected View smartLockProgress;

    /**
     * The ui container that is shown when the progress is visible.
     */
    protected View curtain;

    // the indicator
    protected HorizontalPagerIndicator pageIndicator;

    // the pager buttons
    protected ImageButton previousButton;
    /**
     * Visibility of the previous, next and done buttons is recalculated on every page selection
     * from the position and the intro page count.
     */
    protected ImageButton nextButton;
    protected Button doneButton;

    //---/ resources

    protected OffsetImageView backgroundImage;
    /**
     * Visible until the first layout pass, when updateBackground swaps it for the sliding
     * background.
     */
    protected ImageView splashImage;

    //---/ state

    private ArrayList<LoginPage> loginPages;
    /**
     * Kept in the saved instance state and copied into the controller's lastScreenName on restore
     * or when the registration benefits screen returns one.
     */
    private String lastShownScreen = "0.direct_login";
    /**
     * Drives the back button, which only hides the progress while this is true, and is restored
     * after recreation so the curtain reappears.
     */
    private boolean progressVisible = false;
    /**
     * Read from the start intent, default true, and passed to every LoginNavigator.start call and
     * to the controller as its onboarding switch.
     */
    private boolean startMainAfterLogin = true;
    /**
     * Read from the start intent, default true, and handed to the pager adapter.
     */
    protected boolean allowTryApp = true;
    /**
     * The scaled width of the background bitmap.
     */
    private float backgroundWidth = 0f;
    /**
     * Horizontal distance the background moves per page. For example, a background 1067 px wide
     * over a 720 px pager with 5 pages gives (1067 − 720) / 4 ≈ 86.8 px per page.
     */
    private float pageStepWidth = 0f;
    /**
     * True only when the configuration supplies at least one intro page. It gates the buttons, the
     * sliding background and the last-page handling.
     */
    private boolean hasLoginPages = false;
    /**
     * Set by the done button, or on layout when the login screen was already shown. When the last
     * page is selected with this set, the Facebook buttons are made visible.
     */
    private boolean doneClicked = false;
    /**
     * Computed in updateBackground. While false, page scrolls leave the background offsets
     * untouched.
     */
    private boolean useOffsetBackground = false;
    /**
     * Vertical background offset used when moving to the last page.
     */
    private int backgroundOffsetY = 0;

    /**
     * Handler on the main looper.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Built in onCreate before any branch runs, so every later lifecycle method and callback can
     * use it. It gets this activity both as the Activity and as its LoginView.
     */
    protected LoginController loginController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean forceSkipLogin = false;
        Intent newIntent = getIntent();
        // The configuration supplies both the intro pages and the main activity class used by the
        // skip path.
        AppStartConfiguration appStartConfiguration = AppEnvironment.getInstance().configuration.getAppStartConfiguration();
        loginPages = appStartConfiguration.getLoginPages();
        // Without intro pages the screen is marked as shown right away.
        hasLoginPages = loginPages != null && loginPages.size() > 0;
        // Without intro pages nothing would ever mark the intro as seen on the last page, so the
        // flag is set here. Later layout and resume checks then treat the intro as done.
        if (!hasLoginPages) {
            if (AppSession.preferences == null) {
                AppSession.preferences = new AppState();
            }
            AppSession.preferences.loginScreenShown.set(true);
        }
        if (newIntent != null) {
            // Missing extras keep the defaults: main activity after login, try-app allowed, no
            // forced skip.
            startMainAfterLogin = newIntent.getBooleanExtra("startMainActivityAfterLoginProcess", true);
            allowTryApp = newIntent.getBooleanExtra("allowTryApp", true);
            forceSkipLogin = newIntent.getBooleanExtra("forceSkipLogin", false);
        }
        // The onboarding switch must be set before checkStartup below, which may already navigate.
        loginController = new LoginController(this, this);
        loginController.showOnboarding = startMainAfterLogin;
        // The forced skip copies every extra and the data URI onto the main activity intent and
        // finishes without building any views. In that case viewPager and the other views stay
        // null.
        if (forceSkipLogin) {
            Intent mainIntent = new Intent(this, appStartConfiguration.getMainActivityClass());
            if (newIntent != null) {
                mainIntent.putExtras(newIntent);
                if (newIntent.getData() != null) {
                    mainIntent.setData(newIntent.getData());
                }
            }
            startActivity(mainIntent);
            finish();
        } else {
            LoginController controller = loginController;
            // The result is kept on the controller so onResume does not rerun a startup that was
            // already dealt with.
            controller.startupHandled = controller.checkStartup();
            if (!controller.startupHandled) {
                // an already logged in user goes straight on to the main flow
                if (UserSession.getInstance().isLoggedIn()) {
                    new LoginNavigator(controller.activity).start(true);
                    controller.activity.finish();
                    return;
                }
                // The controller's view is this activity, so this calls initViews and builds the
                // pager.
                controller.view.initViews();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.forTag("BaseLoginActivity").info("onResume called!");
        LoginController controller = loginController;
        // Nothing happens on resume once startup was handled in onCreate, or after a forced skip
        // has already left the screen.
        if (!controller.startupHandled) {
            Activity activity = controller.activity;
            if (DeviceAccountHandler.getInstance(activity).accountExists()
                    && !DeviceAccountHandler.getInstance(activity).hasRecentlyLoggedOut()) {
                if (AppSession.preferences == null) {
                    AppSession.preferences = new AppState();
                }
                // Startup is rerun on resume only if a device account exists that was not just
                // logged out, and the login screen was already shown.
                if (AppSession.preferences.loginScreenShown.get() && !controller.checkStartup()) {
                    controller.handleStartup();
                }
            }
        }
    }

    /**
     * Hides the Smart Lock progress so it is not left showing when the user returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (smartLockProgress != null) {
            smartLockProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Colour painted behind the whole window by initViews. The value 0 is a fully transparent ARGB
     * colour, and subclasses override this to change it.
     */
    public int getBackgroundColor() {
        return 0;
    }

    /**
     * Builds the whole login UI. It is called only through the controller from onCreate, so every
     * view field below is null until the controller decides the screen is needed.
     */
    @Override
    public final void initViews() {
        getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
        inflateContent(R.layout.activity_login_base);
        // With a translucent status bar the pager container is padded by the system
        // status_bar_height dimension, so the pages start below the bar. If that resource is
        // missing, the padding is 0.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int marginTop = 0;
            if (resourceId > 0) {
                marginTop = getResources().getDimensionPixelSize(resourceId);
            }
            findViewById(R.id.activity_login_base_pager_container).setPadding(0, marginTop, 0, 0);
        }
        backgroundOffsetY = 0;
        splashImage = (ImageView) findViewById(R.id.splash);
        backgroundImage = (OffsetImageView) findViewById(R.id.background);
        // curtain for progress
        curtain = findViewById(R.id.curtain);
        // Returning true consumes every touch, so nothing under the curtain can be tapped while
        // progress is shown.
        curtain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progress);
        smartLockProgress = findViewById(R.id.progress_smart_lock);
        viewPager = (DradatroViewPager) findViewById(R.id.pager_login);
        // Keeps one page on each side of the current one alive, which the scroll listener relies
        // on when it asks for the previous and next fragments.
        viewPager.setOffscreenPageLimit(1);
        // create the pager adapter
        AppEnvironment.getInstance().configuration.getAppStartConfiguration();
        // The adapter gets the intro pages plus the try-app flag. Its getLastPageIndex and
        // getEmailPageIndex positions are used throughout this class.
        pagerAdapter = new LoginPagerAdapter(getSupportFragmentManager(), allowTryApp, loginPages);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (HorizontalPagerIndicator) findViewById(R.id.indicator);
        // previous button
        previousButton = (ImageButton) findViewById(R.id.button_previous_page);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        // next button
        nextButton = (ImageButton) findViewById(R.id.button_next_page);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        // done button
        doneButton = (Button) findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the controller's startup check takes over, for example an automatic sign-in,
                // only the event is tracked and the pager stays put. Otherwise the pager jumps to
                // the last page with doneClicked set.
                if (loginController.handleStartup()) {
                    AppEnvironment.getInstance().configuration.getTrackingReporter().trackEvent(BaseLoginActivity.this, "sso_login", "sso_user_logged_in_automatically", null, null);
                    return;
                }
                BaseLoginActivity.this.doneClicked = true;
                viewPager.setCurrentItem(BaseLoginActivity.this.pagerAdapter.getLastPageIndex());
            }
        });
        pageIndicator.setViewPager(viewPager);
        // The indicator and the button logic count only the intro pages, not the login pages the
        // adapter adds after them.
        int pageCount = loginPages != null ? loginPages.size() : 0;
        pageIndicator.setItemCount(pageCount);
        // show the next button if there are intro pages
        if (pageCount > 0) {
            nextButton.setVisibility(View.VISIBLE);
        }
        // _here_ we want to do the initial setup of the pages
        // as the height of the pager container is set _now_
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this setup run once, on the first layout, when
                // the pager and background have real sizes.
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Must run before the jump below, because it sets useOffsetBackground and
                // pageStepWidth, which the scroll callbacks read.
                updateBackground();
                if (AppSession.preferences == null) {
                    AppSession.preferences = new AppState();
                }
                // A returning user skips the intro with no animation, and the background drops
                // straight to its final vertical offset. First-time users get the first intro page
                // tracked instead.
                if (AppSession.preferences.loginScreenShown.get()) {
                    doneClicked = true;
                    viewPager.setCurrentItem(BaseLoginActivity.this.pagerAdapter.getLastPageIndex(), false);
                    if (useOffsetBackground && backgroundOffsetY > 0) {
                        backgroundImage.setOffsetY(backgroundOffsetY);
                    }
                } else if (hasLoginPages && loginPages.get(0).trackingName != null) {
                    // Tracks the first intro page when it has a tracking name, since no page
                    // selection event fires for the initial page.
                    AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(BaseLoginActivity.this, loginPages.get(0).trackingName);
                }
            }
        });
        // Captured so the anonymous listener can compare positions against the intro page count.
        final int finalPageCount = pageCount;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The lock set on reaching the last page is cleared here only while the last page
                // is current, the lock is on and the reported offset is negative.
                if (position == pagerAdapter.getLastPageIndex() && viewPager.pagingDisabled &&
                        positionOffset < 0f) {
                    // enable paging again
                    viewPager.pagingDisabled = false;
                }
                if (useOffsetBackground) {
                    // The background moves left in step with the pages. Example: with
                    // pageStepWidth 86.8, position 2 and offset 0.5, offsetX = 173.6 + 43.4 = 217,
                    // so setOffsetX(−217).
                    float offsetX = position * pageStepWidth + pageStepWidth * positionOffset;
                    backgroundImage.setOffsetX(-offsetX);
                    if (backgroundOffsetY > 0) {
                        // we have a transition to the last page
                        if (position == pagerAdapter.getLastPageIndex() - 1) {
                            // The vertical offset is blended in only while moving between the
                            // second-to-last and the last page, going from 0 up to
                            // backgroundOffsetY as the offset grows.
                            backgroundImage.setOffsetY(backgroundOffsetY * positionOffset);
                        }
                    }
                }
                // The page nearest the scroll becomes the target with a value near 0, and its
                // neighbours get values scaled by the distance still to go, signed by side.
                // Example with offset 0.7: target = position+1, target 0.3, previous 0.7, next
                // −0.7. With offset 0.3: target = position, target −0.3, previous −1.3, next 1.3.
                int target = 0, next = 0, previous = 0;
                float targetProgress = 0f, nextProgress = 0f, previousProgress = 0f;
                // we are closer to target than to origin
                if (positionOffset >= 0.5f) {
                    target = position + 1;
                    targetProgress = 1.0f - positionOffset;
                    previousProgress = targetProgress > 0f ? 1.0f : -1.0f;
                    nextProgress = -1.0f;
                } else {
                    target = position;
                    targetProgress = -(positionOffset);
                    previousProgress = targetProgress > 0f ? 1.0f : -1.0f;
                    nextProgress = targetProgress < 0f ? 1.0f : -1.0f;
                }
                previous = target - 1;
                next = target + 1;
                previousProgress = (1.0f - targetProgress) * previousProgress;
                nextProgress = (1.0f - targetProgress) * nextProgress;
                // Only fragments that implement ProgressCallback are told their progress. A null
                // or other fragment fails the instanceof check and is skipped.
                Fragment f = pagerAdapter.getFragmentAt(getSupportFragmentManager(), target);
                if (f instanceof ProgressCallback) {
                    ProgressCallback cb = (ProgressCallback) f;
                    cb.onProgress(targetProgress);
                }
                f = pagerAdapter.getFragmentAt(getSupportFragmentManager(), previous);
                if (f instanceof ProgressCallback) {
                    ProgressCallback cb = (ProgressCallback) f;
                    cb.onProgress(previousProgress);
                }
                f = pagerAdapter.getFragmentAt(getSupportFragmentManager(), next);
                if (f instanceof ProgressCallback) {
                    ProgressCallback cb = (ProgressCallback) f;
                    cb.onProgress(nextProgress);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Example with 3 intro pages: position 0 shows only next, 1 shows previous and
                // next, 2 shows done and previous, and position 3 or later, the login pages, shows
                // none.
                final boolean showDoneButton = hasLoginPages && position == finalPageCount - 1;
                final boolean showPrevious = hasLoginPages && position > 0 && position < finalPageCount;
                final boolean showNext = hasLoginPages && position < finalPageCount - 1;
                if (showDoneButton) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }
                if (showPrevious) {
                    previousButton.setVisibility(View.VISIBLE);
                } else {
                    previousButton.setVisibility(View.GONE);
                }
                if (showNext) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                }
                // Reaching the last page marks the intro as seen, locks paging and starts a
                // credential request. The Facebook buttons are made visible only when the user got
                // here through the done button or the screen was already seen.
                if (hasLoginPages && position == pagerAdapter.getLastPageIndex()) {
                    if (AppSession.preferences == null) {
                        AppSession.preferences = new AppState();
                    }
                    AppSession.preferences.loginScreenShown.set(true);
                    viewPager.pagingDisabled = true;
                    // start credential login
                    loginController.credentialLoginManager.requestCredentials();
                    if (doneClicked) {
                        FacebookHandler handler = pagerAdapter.getFacebookHandler();
                        if (handler != null) {
                            handler.showButtons();
                        }
                    }
                }
                EmailAdapterFactory emailFragment = pagerAdapter.getEmailFragment();
                if (emailFragment != null) {
                    // go to email page ?
                    if (position == pagerAdapter.getEmailPageIndex()) {
                        if (emailFragment.emailField != null &&
                                emailFragment.emailField.getText() != null &&
                                emailFragment.emailField.getText().length() == 0) {
                            emailFragment.emailField.requestFocus();
                            emailFragment.emailField.postDelayed(new FocusEmailRunnable(emailFragment), 200);
                        } else if (emailFragment.passwordField != null &&
                                emailFragment.passwordField.getText() != null &&
                                emailFragment.passwordField.getText().length() == 0) {
                            emailFragment.passwordField.requestFocus();
                            emailFragment.passwordField.postDelayed(new FocusPasswordRunnable(emailFragment), 200);
                        }
                        AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(BaseLoginActivity.this, "login_dradatro");
                    } else {
                        // Leaving the email page dismisses the email fragment. The page is tracked
                        // by its configured name when it is an intro page that has one, and as
                        // "login" otherwise.
                        emailFragment.dismiss();
                        if (hasLoginPages && position < loginPages.size() && loginPages.get(position).trackingName != null) {
                            AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(BaseLoginActivity.this, loginPages.get(position).trackingName);
                        } else {
                            AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(BaseLoginActivity.this, "login");
                        }
                    }
                }
                // The page that settled gets onFinish, after the progress updates it received
                // while scrolling.
                Fragment f = pagerAdapter.getFragmentAt(getSupportFragmentManager(), position);
                if (f instanceof ProgressCallback) {
                    ProgressCallback cb = (ProgressCallback) f;
                    cb.onFinish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {}
        });
        if (!loginController.requestState.isPending()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {}
            }, 300L);
        }
        // Phones are locked to portrait. Tablets may rotate, and in landscape updateBackground
        // turns the sliding background off.
        if (!CommonUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Replacing the intent only changes what later getIntent calls return. The extras read in
     * onCreate are not read again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Sizes and loads the background once the views have been laid out, and works out how far it
     * moves per page. It returns early when initViews never ran.
     */
    public void updateBackground() {
        // if the required views are not set, we don't need to update anything
        // in this case we could return early
        if (backgroundImage == null || splashImage == null) {
            return;
        }
        // get background image's resolution
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills in outWidth and outHeight without allocating pixels, using
        // the same sample size as the real decode below.
        options.inJustDecodeBounds = true;
        options.inSampleSize = ImageSampler.calculateSampleSize(this, backgroundImage, SPLASH_IMAGE);
        BitmapFactoryInstrumentation.decodeResource(getResources(), SPLASH_IMAGE, options);
        int viewWidth = backgroundImage.getWidth();
        int viewHeight = backgroundImage.getHeight();
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        // The image is scaled to fill the view height. Example: a 1600 px tall view and an
        // 800×1200 bitmap give 1600/1200 × 800 ≈ 1067 px of width.
        backgroundWidth = ((float) viewHeight / (float) bitmapHeight) * (float) bitmapWidth;
        int viewportWidth = backgroundImage.getWidth();
        boolean portraitMode = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    /*
     * the background needs to be bigger than the layout / viewport,
     * as we want to "slide" through the page
     */
        useOffsetBackground = hasLoginPages && portraitMode && bitmapWidth > viewportWidth;
        // Sliding requires intro pages, portrait orientation and a bitmap wider than the view. The
        // start offset centres it: (1067 − 720) / 2 − 1 ≈ 172.5 px.
        if (useOffsetBackground) {
            // the background is larger than the viewport, so start centered
            backgroundImage.setDefaultOffsetX(((backgroundWidth - viewWidth) / 2.0f) - 1.0f);
        }
        // From here the sliding background replaces the splash image.
        backgroundImage.setVisibility(View.VISIBLE);
        splashImage.setVisibility(View.GONE);
        OffsetImageView backgroundImage = this.backgroundImage;
        int backgroundImageResource = SPLASH_IMAGE;
        /**
         * load image with different scaling factor and pass this to ImageView.
         */
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        // The real decode uses a sample size picked for this view, so a large drawable is loaded
        // at reduced resolution.
        scaledOptions.inSampleSize = ImageSampler.calculateSampleSize(this, backgroundImage, backgroundImageResource);
        try {
            Bitmap scaledBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), backgroundImageResource, scaledOptions);
            backgroundImage.setImageBitmap(scaledBitmap);
        } catch (OutOfMemoryError e) {
            backgroundImage.setImageDrawable(null);
        }
        int pageStepCount = pagerAdapter.getCount();
        // Spreads the extra background width over the gaps between pages, so the last page reaches
        // the image's far edge. Example: 347 px extra over 5 pages gives 86.75 px per step.
        pageStepWidth = (backgroundWidth - viewPager.getWidth()) / (pageStepCount - 1);
    }

    /**
     * Clears the images from both views when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // release the bitmaps
        if (splashImage != null) {
            splashImage.setImageBitmap(null);
        }
        if (backgroundImage != null) {
            backgroundImage.setImageBitmap(null);
        }
        Logger.forTag("BaseLoginActivity").info("SLH onDestroy SmartLock is still resolving: " + loginController.credentialLoginManager.resolutionPending);
        // If a Smart Lock resolution was still pending when the activity died, the event is
        // reported and Smart Lock is switched off in the preferences for later runs.
        if (loginController.credentialLoginManager.resolutionPending) {
            AdvertisingIdStore.track("SmartLock.Disabled.As.It.Killed.App", new Exception("Smart Lock disabled as it looks like it killed the app!"));
            if (AppSession.preferences == null) {
                AppSession.preferences = new AppState();
            }
            AppSession.preferences.smartLockEnabled.set(false);
            Logger.forTag("BaseLoginActivity").info("SLH onDestroy isSmartLockForPasswordsEnabled options is set to false!");
        }
    }

    /**
     * Stores the progress state, the last screen and the controller's Facebook and Smart Lock
     * flags, so a recreated activity can resume the same flow.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isProgressVisible", progressVisible);
        outState.putString("lastShownScreen", lastShownScreen);
        outState.putBoolean("keyIsFacebookLoginRunning", loginController.facebookLoginRunning);
        outState.putBoolean("smartLockIsResolving", loginController.credentialLoginManager.resolutionPending);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // When the progress was showing, the curtain is brought back through onProgressShown,
        // which also locks paging again.
        progressVisible = savedInstanceState.getBoolean("isProgressVisible", false);
        if (progressVisible) {
            onProgressShown();
        }
        // Returns null when the key was never saved, and that null is passed on to the controller
        // as well.
        this.lastShownScreen = savedInstanceState.getString("lastShownScreen");
        loginController.lastScreenName = lastShownScreen;
        LoginController controller = loginController;
        if (savedInstanceState != null) {
            controller.facebookLoginRunning = savedInstanceState.getBoolean("keyIsFacebookLoginRunning");
            controller.credentialLoginManager.resolutionPending = savedInstanceState.getBoolean("smartLockIsResolving", false);
        }
    }

    /**
     * The controller sees every result first. Request code 1 is the registration benefits screen
     * started in onRegistrationComplete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginController.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A successful benefits screen ends the login screen and continues into the app.
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                    new LoginNavigator(this).start(startMainAfterLogin);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled benefits screen may report which screen it showed last, and that
                    // name is stored here and on the controller.
                    if (data != null && data.hasExtra("last_shown_screen")) {
                        lastShownScreen = data.getStringExtra("last_shown_screen");
                        loginController.lastScreenName = lastShownScreen;
                    }
                }
                break;
        }
    }

    /**
     * Fetches the current user in the background to fill the message queue, and at the same time
     * either continues into the app or opens the registration benefits screen. It does not wait
     * for the fetch.
     */
    @Override
    public final void onRegistrationComplete() {
        // get notifications for user and add them to message queue
        ServerApi.getCurrentUser(new CurrentUserRequest(), new RequestCallback() {
            @Override
            public void onError(int requestId, Exception exception, String errorMessage) {
                Logger.forTag("BaseLoginActivity").error("BaseLoginActivity::getAppsMe, onError", exception);
            }

            @Override
            public void onSuccess(int requestId, Object data) {
                Logger.forTag("BaseLoginActivity").info("BaseLoginActivity::getAppsMe, onSuccess");
                // A missing or differently typed response is ignored without logging.
                if (data == null) {
                    return;
                }
                if (!(data instanceof MeResponse)) {
                    return;
                }

                MeResponse meResponse = (MeResponse) data;
                List<Notification> notifications = meResponse.getNotifications();
                if (notifications != null) {
                    Logger.forTag("BaseLoginActivity").info("BaseLoginActivity::onSuccess : " + notifications.size() + " notifications received");
                    for (Notification notification : notifications) {
                        // HTML notifications become link items, queued only when the processed URL
                        // is non-empty. Every other notification type has its image downloaded and
                        // is queued as a full message with its action link.
                        if ("text/html".equals(notification.getNotificationType())) {
                            String link = CommonUtils.processMobileUrl(BaseLoginActivity.this, notification.getNotificationUrl());
                            // The shared queue is created on first use, so items can be added even
                            // when nothing has created it yet.
                            if (MessageQueue.instance == null) {
                                MessageQueue.instance = new MessageQueue();
                            }
                            MessageQueue queue = MessageQueue.instance;
                            String title = notification.getNotificationTitle();
                            if (link != null && link.length() != 0) {
                                queue.items.add(queue.new LinkItem(title, link));
                            }
                        } else {
                            String imageUrl = notification.getNotificationImageUrl();
                            Drawable drawable = CommonUtils.downloadDrawable(imageUrl);
                            if (MessageQueue.instance == null) {
                                MessageQueue.instance = new MessageQueue();
                            }
                            MessageQueue.instance.addMessage(notification.getNotificationTitle(),
                                    notification.getNotificationText(), notification.getActionLinkName(), notification.getActionLink(), drawable);
                        }

                    }
                }

                RedeemPromoCodeResponse promotionResponse = meResponse.getPromotion();
                // A promotion updates the promo features and queues a welcome text item, unless
                // the welcome message is null or empty.
                if (promotionResponse != null) {
                    AppEnvironment.getInstance().configuration.validateAndSetPromoFeatures(promotionResponse);
                    if (MessageQueue.instance == null) {
                        MessageQueue.instance = new MessageQueue();
                    }
                    MessageQueue queue = MessageQueue.instance;
                    String welcomeTitle = promotionResponse.getWelcomeTitle();
                    String welcomeMessage = promotionResponse.getWelcomeMessage();
                    if (welcomeMessage == null || welcomeMessage.equals("")) {
                        return;
                    }
                    queue.items.add(queue.new TextItem(welcomeTitle, welcomeMessage));
                }
            }
        });
        AppStartConfiguration appStartConfiguration = AppEnvironment.getInstance().configuration.getAppStartConfiguration();

        Intent i = null;

        appStartConfiguration.getPendingRegistrationSteps();

        // With no registration steps pending, the app continues right away. Otherwise the benefits
        // screen is started with request code 1, and its result decides the next step in
        // onActivityResult.
        if (appStartConfiguration.getPendingRegistrationSteps().isEmpty()) {
            //continue with main app flow
            new LoginNavigator(this).start(startMainAfterLogin);
            finish();
        } else {
            LoginNavigator.prepareRegistrationBenefits();
            i = new Intent(BaseLoginActivity.this, RegistrationBenefitsActivity.class);
            startActivityForResult(i, 1);
        }
    }

    @Override
    public final void onFacebookLoginClicked() {
        // Facebook login is handed to the controller. onPermissionGranted calls the same method
        // again after a permission request.
        loginController.onFacebookLogin();
    }

    /**
     * Jumps to the email page with animation. The lock flag is cleared around the jump and set
     * again afterwards, so the pager ends locked on the email page.
     */
    @Override
    public final void onAccountLoginClicked() {
        viewPager.pagingDisabled = false;
        viewPager.setCurrentItem(pagerAdapter.getEmailPageIndex(), true);
        viewPager.pagingDisabled = true;
    }

    @Override
    public final void onGoogleLoginClicked() {
        loginController.onGoogleLogin();
    }

    @Override
    public final void onDocomoLoginClicked() {
        loginController.onDocomoLogin();
    }

    /**
     * The app is tried without an account: the login screen is left for the main flow.
     */
    @Override
    public final void onTryAppClicked() {
        // Continues into the main flow with no account and closes the login screen.
        new LoginNavigator(this).start(startMainAfterLogin);
        finish();
    }

    /**
     * Opens registration with request code 0 when a network is connected or connecting, passing
     * the controller's last screen name and version flag. Without a network, the no-network
     * message runs on the UI thread instead.
     */
    @Override
    public final void onSignUpClicked() {
        LoginController controller = loginController;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) controller.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            Intent intent = new Intent(controller.activity, RegistrationActivity.class);
            intent.putExtra("lastScreenShown", controller.lastScreenName);
            intent.putExtra("useNewVersion", controller.useNewVersion);
            controller.activity.startActivityForResult(intent, 0);
            return;
        }
        String message = controller.activity.getString(R.string.no_network);
        controller.activity.runOnUiThread(new NoNetworkRunnable(controller, message));
    }

    @Override
    public final void login(String email, String password) {
        loginController.onPasswordLogin(email, password);
    }

    /**
     * Checks the network first, shows progress on the UI thread, then sends a request built from
     * the email, with a callback that holds the controller.
     */
    @Override
    public final void resetPassword(String email) {
        LoginController controller = loginController;
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) controller.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // The password reset likewise needs a network. It shows progress before sending the request.
        if (!(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())) {
            String message = controller.activity.getString(R.string.no_network);
            controller.activity.runOnUiThread(new NoNetworkRunnable(controller, message));
            return;
        }
        controller.activity.runOnUiThread(new ShowProgressRunnable(controller));
        ServerApi.deleteAccount(new DeleteAccountRequest(email), new DeleteAccountCallback(controller));
    }

    /**
     * Back is handled in order: a visible progress is only hidden, the email page leaves
     * forgot-password mode or returns to the last page, and everything else falls through to the
     * default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (progressVisible) {
            onProgressHidden();
            return;
        }
        if (viewPager != null && pagerAdapter != null
                && viewPager.getCurrentItem() == pagerAdapter.getEmailPageIndex()) {
            // Clears the paging lock set by onAccountLoginClicked so the pager can move off the
            // email page.
            if (viewPager.pagingDisabled) {
                viewPager.pagingDisabled = false;
            }
            EmailAdapterFactory fragment = pagerAdapter.getEmailFragment();
            if (fragment != null && fragment.forgotPasswordMode) {
                fragment.getActivity().runOnUiThread(new DismissRunnable(fragment));
                return;
            }
            viewPager.setCurrentItem(pagerAdapter.getLastPageIndex());
            return;
        }
        super.onBackPressed();
    }

    /**
     * Should be called once the progress is shown, will show a curtain on top of the activity,
     * disable the viewpager and show the progress bar.
     */
    @Override
    public void onProgressShown() {
        // Also used when progress state is restored, so it must be safe to call more than once.
        progressVisible = true;
        if (curtain != null) {
            // show curtain views (Progress, Progress Indicator, Curtain etc)
            curtain.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        viewPager.pagingDisabled = true;
    }

    /**
     * Should be called once the progress is hidden, will hide a curtain on top of the activity,
     * enable the viewpager and hide the progress bar.
     */
    @Override
    public void onProgressHidden() {
        // Called by the back button as well, which removes the curtain and unlocks paging while
        // the login work itself continues.
        progressVisible = false;
        if (curtain != null) {
            // hide curtain views (Progress, Progress Indicator, Curtain etc)
            curtain.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        viewPager.pagingDisabled = false;
    }

    /**
     * Shows the Smart Lock progress once the controller reports a successful login, until
     * onLoginFinished or onStop hides it.
     */
    @Override
    public final void onLoginSuccess() {
        if (smartLockProgress != null) {
            smartLockProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onLoginFinished() {
        if (smartLockProgress != null) {
            smartLockProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showError(String message) {
        // Shows each controller error as a long toast on this activity.
        Toast.makeText(BaseLoginActivity.this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onEmailSent() {
        // The email fragment may not have been created yet, in which case there is nothing to
        // dismiss.
        EmailAdapterFactory fragment = pagerAdapter.getEmailFragment();
        if (fragment == null) {
            return;
        }
        // The dismissal is posted to the fragment's activity UI thread, the same way the back
        // button leaves forgot-password mode.
        fragment.getActivity().runOnUiThread(new DismissRunnable(fragment));
    }

    @Override
    public final void onPermissionDenied() {

    }

    @Override
    public final void showLoginHint(String email) {
        // Pre-fills the email field with the hinted address when the email fragment and its field
        // exist.
        EmailAdapterFactory fragment = pagerAdapter.getEmailFragment();
        if (fragment == null) {
            return;
        }
        if (fragment.emailField != null) {
            fragment.emailField.setText(email);
        }
    }

    /**
     * Any granted request code restarts the Facebook login through the controller.
     */
    @Override
    public final void onPermissionGranted(int requestCode) {
        loginController.onFacebookLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code is forwarded to the permission helper. The permission names and
        // grant results are not passed on.
        AppEnvironment.getInstance().configuration.getPermissionHelper().onRequestPermissionsResult(requestCode);
    }
}
