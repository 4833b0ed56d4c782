/*
 * Gives the app's fragment activities shared lifecycle plumbing. onCreate starts a background
 * HandlerThread, creates handlers and a HintQueue, and reads three toolbar flags from the theme.
 * inflateContent and initContentView then build the base layout, with or without a toolbar, and
 * place the subclass view in its content frame. onStart and onStop run or clear the queue and
 * report to the application's ForegroundTracker. Static counters shared by all instances track
 * created, started and resumed activities, and subclasses get back handling, done/discard action
 * bars and a progress menu item.
 */
package com.dradatro.android.common.ui.activities.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dradatro.android.common.behaviour2.queue.BehaviourReporterFragmentActivity;
import com.dradatro.android.common.ui.layout.DrawShadowFrameLayout;
import com.dradatro.android.common.util.DradatroBaseApplication;

import app.core.AppEnvironment;
import app.core.BaseSharingActivity;
import app.core.ForegroundTracker;
import app.core.OnboardingManager;
import app.core.QueueEvent;
import app.core.HintQueue;

import com.dradatro.android.heartrate.R;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class DradatroBaseFragmentActivity extends BehaviourReporterFragmentActivity implements BaseSharingActivity
{
    /**
     * Toolbar background used when translucentToolbar is set and transparentToolbar is not. A
     * transparent toolbar uses 0 instead.
     */
    private static final int translucentBlack = 1140850688;
    private static final int defaultValue = 0;
    /**
     * Runs posted work on handlerThread's looper, off the main thread. onDestroy quits that
     * thread, so work posted afterwards is not run.
     */
    public Handler backgroundHandler;
    protected Handler mainHandler;
    protected HintQueue eventQueue;
    protected DrawShadowFrameLayout shadowFrameLayout;
    private boolean progressVisible = false;
    private HandlerThread handlerThread;
    private MenuItem progressMenuItem;
    private boolean started;
    private boolean resumed;
    private boolean showToolbar;
    private boolean translucentToolbar;
    private boolean transparentToolbar;
    private FrameLayout contentFrame;
    private Toolbar toolbar;
    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is true, handleBackPress
     * consumes every back press.
     */
    private boolean instanceStateSaved = false;

    /**
     * Shared by all instances and adjusted in matching callbacks: onCreate/onDestroy,
     * onStart/onStop and onResume/onPause.
     */
    private static volatile int activeActivityCount = 0;
    private static volatile int startedActivityCount = 0;
    private static volatile int resumedActivityCount = 0;

    @Override
    public HintQueue getEventQueue()
    {
        return this.eventQueue;
    }

    @Override
    public Activity getActivity()
    {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The thread name carries the concrete subclass name, so each activity's worker thread can
        // be told apart.
        this.handlerThread = new HandlerThread(getClass().getName() + ".unimportantStuffHandlerThread");
        this.handlerThread.start();
        this.backgroundHandler = new Handler(this.handlerThread.getLooper());
        this.mainHandler = new Handler();
        // The queue's Handler is bound to the thread running onCreate, which is the main thread.
        this.eventQueue = new HintQueue(new Handler());
        activeActivityCount++;

        // A fresh TypedValue is used for each attribute so no data is left over from an earlier
        // lookup. If the theme lacks the attribute, data stays 0 and the flag reads false.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.showToolbar, typedValue, true);
        this.showToolbar = typedValue.data != 0;

        typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.translucentToolbar, typedValue, true);
        this.translucentToolbar = typedValue.data != 0;

        typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.transparentToolbar, typedValue, true);
        this.transparentToolbar = typedValue.data != 0;

    }

    /**
     * Kept callable only to steer subclasses toward inflateContent. initContentView still relies
     * on it to install the base layout.
     */
    @Deprecated
    @Override
    public void setContentView(@LayoutRes int resId)
    {
        super.setContentView(resId);
    }

    /**
     * Inflates content view into FrameLayout and also calls initContentView afterwards.
     *
     * @param contentLayoutRessource - layout that should be added to FrameLayout under the toolbar if enabled
     * @return view that was added to FrameLayout
     */
    public View inflateContent(@LayoutRes int contentLayoutRessource)
    {
        // contentFrame is still null on the first call, because initContentView assigns it
        // afterwards. The view is therefore inflated unattached and without parent layout params,
        // and initContentView adds it with MATCH_PARENT params.
        View inflatedView = LayoutInflater.from(this).inflate(contentLayoutRessource, this.contentFrame, false);
        initContentView(inflatedView);
        return inflatedView;
    }

    /**
     * Call ths method if you have inflated content yourself and want to add it the FrameLayout under the toolbar directly.
     *
     * @param contentView - view to add into the FrameLayout under the toolbar
     */
    public void initContentView(View contentView)
    {
        // setContentView replaces the window content, so each call rebuilds the base layout and
        // drops any content added before.
        if (isShowToolbar())
        {
            setContentView(R.layout.activity_base_fragment_toolbar);
            this.toolbar = (Toolbar) findViewById(R.id.activity_base_fragment_toolbar);
            this.shadowFrameLayout = (DrawShadowFrameLayout) findViewById(R.id.activity_base_fragment_content);
            this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

            // translucent or transparent toolbar lies over the content
            if (this.translucentToolbar || this.transparentToolbar)
            {
                // The content frame normally sits BELOW the toolbar in the RelativeLayout.
                // Clearing that rule lets the content start at the top, so the toolbar overlaps
                // it.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((FrameLayout) findViewById(R.id.activity_base_fragment_content)).getLayoutParams();
                this.toolbar.setBackgroundColor(this.transparentToolbar ? 0 : translucentBlack);

                // removeRule exists from API 17. On earlier releases, addRule with anchor 0 clears
                // the rule instead.
                if (Build.VERSION.SDK_INT >= 17)
                {
                    params.removeRule(RelativeLayout.BELOW);
                }
                else
                {
                    params.addRule(RelativeLayout.BELOW, 0);
                }

                if (Build.VERSION.SDK_INT >= 21)
                {
                    // The elevation shadow is removed because the toolbar floats over the content.
                    this.toolbar.setElevation(0);
                }

                // move the toolbar below a translucent status bar
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0)
                {
                    RelativeLayout.LayoutParams toolbarLayoutParams = (RelativeLayout.LayoutParams) this.toolbar.getLayoutParams();
                    // Looks up the framework's status_bar_height dimension by name. A result of 0
                    // means it was not found, and the top margin becomes 0.
                    int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    toolbarLayoutParams.topMargin = statusBarHeightId > 0 ? getResources().getDimensionPixelSize(statusBarHeightId) : 0;
                }
            }
            setSupportActionBar(this.toolbar);
        }
        else
        {
            setContentView(R.layout.activity_base_fragment);
        }
        // Both base layouts use the same content id, so contentFrame resolves after either branch.
        this.contentFrame = (FrameLayout) findViewById(R.id.activity_base_fragment_content);

        // A null contentView is allowed and leaves the base layout empty.
        if (contentView != null)
        {
            this.contentFrame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context so Calligraphy can apply its font handling to views inflated in
        // this activity.
        Context context = CalligraphyContextWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    public Toolbar getToolbar()
    {
        return this.toolbar;
    }

    public boolean isShowToolbar()
    {
        return this.showToolbar;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        this.started = true;
        // The queue is enabled before processQueue so events queued while stopped run as soon as
        // the activity starts. onStop clears the queue before disabling it.
        this.eventQueue.running = true;
        this.eventQueue.processQueue();
        startedActivityCount++;

        // The application must be a DradatroBaseApplication, otherwise the cast throws.
        DradatroBaseApplication dradatroBaseApplication = ((DradatroBaseApplication) getApplication());
        // The cast above throws if the application class differs. The tracker is only told when
        // the configuration allows start and close events.
        if (AppEnvironment.getInstance().configuration.allowAppStartCloseEvents())
        {
            ForegroundTracker tracker = dradatroBaseApplication.appInitializer;
            tracker.onActivityStarted();
        }

    }

    /**
     * Requires initContentView to have taken the toolbar branch, the only place shadowFrameLayout
     * is assigned.
     */
    public void setShadowVisible(boolean visible)
    {
        this.shadowFrameLayout.setShadowVisible(visible, false);
    }

    /**
     * From API 21 the shadow comes from elevation. Before that, DrawShadowFrameLayout draws it.
     * The method does nothing when the toolbar is off.
     */
    public void hideToolbarShadow()
    {
        if (this.showToolbar)
        {
            if (Build.VERSION.SDK_INT >= 21)
            {
                this.toolbar.setElevation(0);
            }
            else
            {
                setShadowVisible(false);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        this.started = false;
        this.eventQueue.clear();
        this.eventQueue.running = false;
        startedActivityCount--;

        DradatroBaseApplication dradatroBaseApplication = ((DradatroBaseApplication) getApplication());
        if (AppEnvironment.getInstance().configuration.allowAppStartCloseEvents())
        {
            ForegroundTracker tracker = dradatroBaseApplication.appInitializer;
            // Decrements the tracker's counter directly. Once it reaches 0 or below, this activity
            // is stored on the tracker and message 0 is removed and re-sent. That keeps a single
            // delayed check pending and restarts its 3000 ms timer on every such stop.
            tracker.startCount--;
            // no started activity left: schedule a delayed check on the tracker's handler
            if (tracker.startCount <= 0)
            {
                tracker.activity = this;
                tracker.handler.removeMessages(0);
                tracker.handler.sendEmptyMessageDelayed(0, 3000L);
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.resumed = true;
        this.instanceStateSaved = false;
        resumedActivityCount++;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.resumed = false;
        resumedActivityCount--;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        activeActivityCount--;
        this.handlerThread.quit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        this.progressMenuItem = menu.findItem(R.id.menu_base_progress);
        // progressVisible is applied each time the menu is created, which is why showProgress and
        // hideProgress work by invalidating the menu.
        this.progressMenuItem.setVisible(this.progressVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isActive()
    {
        // True between onStart and onStop, unless the activity is already finishing.
        return this.started && !isFinishing();
    }

    public boolean isActivityResumed()
    {
        return resumed;
    }

    public void showProgress()
    {
        this.progressVisible = true;
        // invalidateMenu goes through runOnUiThread, so these methods may be called from a
        // background thread such as backgroundHandler's.
        invalidateMenu();
    }

    public void hideProgress()
    {
        this.progressVisible = false;
        invalidateMenu();
    }

    public void setupDoneActionBar()
    {
        setupDoneActionBar(null);
    }

    /**
     * Assumes an action bar exists, because there is no null check here. The label is upper-cased
     * with the default locale, so "save" shows as "SAVE". A null label keeps the layout's own text
     * but upper-cases it.
     */
    public void setupDoneActionBar(String label)
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_custom_view_done);

        Button doneButton = (Button) findViewById(R.id.actionbar_done);

        // if no custom label is given, use the button's current text
        if (label != null)
        {
            doneButton.setText(label.toUpperCase());
        }
        else
        {
            doneButton.setText(doneButton.getText().toString().toUpperCase());
        }
        doneButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                DradatroBaseFragmentActivity.this.onDoneClicked();
            }
        });
    }

    public void setupDoneDiscardActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The view is inflated with no parent, so the MATCH_PARENT params are passed
            // explicitly to setCustomView.
            View customActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view_done_discard, null);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customActionBarView, layoutParams);

            findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DradatroBaseFragmentActivity.this.onDoneClicked();
                }
            });
            findViewById(R.id.actionbar_discard).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DradatroBaseFragmentActivity.this.onDiscardClicked();
                }
            });
        }
    }

    /**
     * Empty hook that subclasses override. Both action bar setups call it from their done button.
     */
    public void onDoneClicked()
    {
    }

    public void onDiscardClicked()
    {
    }

    private void invalidateMenu()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        this.instanceStateSaved = true;
    }

    /**
     * Returns true when the back press is consumed. Checks run in order: state already saved, the
     * current queue event still running, then an open onboarding view, which is dismissed.
     */
    protected boolean handleBackPress()
    {
        if (this.instanceStateSaved)
        {
            return true;
        }

        if (hasPendingActions())
        {
            return true;
        }

        OnboardingManager onboardingManager = OnboardingManager.getInstance();
        if (onboardingManager.onboardingView != null)
        {
            onboardingManager.onboardingView.dismiss();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed()
    {
        if (handleBackPress())
        {
            return;
        }

        // Any exception from the default back handling is caught and dropped, so the press simply
        // has no effect.
        try
        {
            super.onBackPressed();
        }
        catch (Exception e)
        {
            // failures of the default back handling are ignored
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected boolean hasPendingActions()
    {
        // Only the queue's current event counts. Queued events that have not started do not block
        // back presses.
        QueueEvent currentEvent = this.eventQueue.current;
        if (currentEvent == null)
        {
            return false;
        }
        return currentEvent.isRunning();
    }

    /**
     * These reflect all instances through the static counters, not just this activity.
     */
    protected boolean hasActiveActivities()
    {
        return activeActivityCount > 0;
    }

    protected boolean hasStartedActivities()
    {
        return startedActivityCount > 0;
    }

    protected boolean hasResumedActivities()
    {
        return resumedActivityCount > 0;
    }

    /**
     * Reporting is off for activities built on this class unless a subclass overrides this to
     * return true.
     */
    @Override
    protected boolean shouldReportBehaviour()
    {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // works around menu key handling on older LG devices
        if (Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0 && keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // works around menu key handling on older LG devices
        if (Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0 && keyCode == KeyEvent.KEYCODE_MENU)
        {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
