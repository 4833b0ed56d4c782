/*
 * Base activity that hosts a navigation drawer: DrawerItems from the app configuration, an
 * AvatarView header and a toolbar with a drawer toggle. Choosing an item either lets the item
 * launch itself or goes through selectDrawerItem. In the configured main activity,
 * selectDrawerItem swaps the tagged fragment in the content frame and restyles the toolbar and
 * status bar; in any other subclass it navigates up to the main activity with the chosen id. The
 * current item id, its adapter position and the toolbar flags are shared state carried across
 * recreation by save and restore. EventBus events rebuild the list, and developer builds get key
 * shortcuts for React Native screens.
 */
package com.dradatro.android.common.ui.drawer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradatro.android.heartrate.R;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.dradatro.android.common.ui.activities.RegistrationActivity;
import com.dradatro.android.common.ui.activities.base.DradatroBaseFragmentActivity;
import com.dradatro.android.common.ui.view.ApplyTopInsetRelativeLayout;
import com.dradatro.android.common.ui.view.ScrimInsetsLinearLayout;

import java.util.ArrayList;

import app.core.ContentHost;
import app.core.ReactHostFragment;
import app.core.Logger;
import app.core.AppEnvironment;
import app.core.DrawerAdapter;
import app.core.DrawerItem;
import app.core.DrawerItemsChangedEvent;
import app.core.Sentinel;
import app.core.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MaterialDrawerActivity extends DradatroBaseFragmentActivity implements DrawerLayout.DrawerListener, AvatarView.OnAvatarClickListener, DefaultHardwareBackBtnHandler {
    protected ListView drawerList;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    private boolean hasDrawerFragment = false;
    private int selectedItemId = -1;
    private DrawerAdapter drawerAdapter;
    private Toolbar toolbar;
    private ApplyTopInsetRelativeLayout insetLayout;
    private View contentLayout;
    private AvatarView avatarView;
    private boolean replaceFragments = false;
    /**
     * currentItem holds a DrawerItem id and currentPosition its index in the adapter;
     * selectDrawerItem sets both together.
     */
    private int currentItem = 0;
    private int currentPosition = 0;
    private boolean drawerEnabled = true;
    private float toolbarElevation = -1.0f;
    private boolean toolbarTransparent = false;
    private boolean contentBehindStatusBar = false;
    /**
     * Static, so every drawer activity shares the main activity class read from configuration in
     * onCreate.
     */
    private static Class<? extends Activity> drawerTargetActivity;
    /**
     * Status bar height in pixels. It becomes the toolbar's top margin when content goes behind
     * the status bar.
     */
    private int toolbarTopMargin;
    private ScrimInsetsLinearLayout scrimLayout;
    private Fragment currentFragment;
    /**
     * Set by a first R key press, and cleared either 200 ms later or by a second press that
     * triggers the reload.
     */
    private boolean reloadPending = false;
    private boolean initialized = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_material_drawer_layout);
        insetLayout = (ApplyTopInsetRelativeLayout) findViewById(R.id.activity_material_drawer_inset_layout);
        toolbar = (Toolbar) findViewById(R.id.activity_material_drawer_toolbar);
        contentLayout = findViewById(R.id.activity_material_drawer_fragment);
        scrimLayout = (ScrimInsetsLinearLayout) findViewById(R.id.activity_material_drawer_drawer);
        drawerList = (ListView) findViewById(R.id.activity_material_drawer_list);
        avatarView = (AvatarView) findViewById(R.id.activity_material_drawer_avatar);
        // Header taps go to onAvatarClicked.
        avatarView.setOnAvatarClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // The toggle follows the drawer through its own listener; this activity's listener methods
        // add what the screen does on top.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(this);

        // The adapter is filled once here, and onEventMainThread refills it when the items change.
        drawerAdapter = new DrawerAdapter(this, AppEnvironment.getInstance().configuration.getDrawerItems());
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item that starts something itself is done; the others are shown as the
                // drawer's screen.
                DrawerItem drawerItem = drawerAdapter.getItem(position);
                if (!drawerItem.launch(MaterialDrawerActivity.this)) {
                    selectDrawerItem(drawerItem.getId(), false);
                }
            }
        });

        // The main activity shows the drawer's screens in place; other drawer activities hand the
        // chosen item to it.
        drawerTargetActivity = AppEnvironment.getInstance().configuration.getMainActivityClass();
        // Requires an exact class match, so a subclass of the main activity class does not count.
        replaceFragments = getClass().equals(drawerTargetActivity);
        // getIdentifier returns 0 when the platform dimension does not exist, and the margin then
        // falls back to 0.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        toolbarTopMargin = statusBarHeightId > 0 ? getResources().getDimensionPixelSize(statusBarHeightId) : 0;

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // A first start shows the item the intent names, or the first item.
        if (savedInstanceState == null && replaceFragments) {
            // A missing extra gives -1; unless some item has that id, selectDrawerItem falls back
            // to position 0. This runs after replaceFragments and toolbarTopMargin are set,
            // because the selection reads both.
            selectDrawerItem(getIntent().getIntExtra("current_item", -1), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a change in premium status shows after returning to the
        // screen.
        avatarView.setGoldUser(AppEnvironment.getInstance().configuration.isUserPremiumUser());
    }

    /**
     * The header asks a user who is not logged in to tap to log in; a logged-in user edits the
     * profile there.
     */
    @Override
    public void onAvatarClicked(View view) {
        if (!UserSession.getInstance().isAnyLoginConnected()) {
            AppEnvironment.getInstance().configuration.startLoginActivity(this);
        } else {
            startActivity(new Intent(this, RegistrationActivity.class).putExtra("updateOnly", true));
        }
    }

    /**
     * React content that does not handle back itself hands it back here.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        // Calling super skips any onBackPressed override in subclasses.
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the item id, not its position.
        outState.putInt("current_item", currentItem);
        outState.putBoolean("isToolbarTransparent", toolbarTransparent);
        outState.putBoolean("isContentBehindStatusBar", contentBehindStatusBar);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("current_item")) {
            currentItem = savedInstanceState.getInt("current_item");
            // Only ids above 0 are re-selected. currentItem is set first, so inside
            // selectDrawerItem oldItem equals the id; a restored fragment of the item's class
            // under the tag then only gets its highlight refreshed, and force takes effect only
            // past that check.
            if (currentItem > 0) {
                selectDrawerItem(currentItem, true);
                // Uses currentPosition as selectDrawerItem left it, but indexes the
                // configuration's list rather than the adapter.
                updateActionBar(AppEnvironment.getInstance().configuration.getDrawerItems().get(currentPosition).getTitleResId());
            }

        }
        // The saved flags override the ones selectDrawerItem just took from the item, and then
        // both layouts are reapplied.
        toolbarTransparent = savedInstanceState.getBoolean("isToolbarTransparent", false);
        contentBehindStatusBar = savedInstanceState.getBoolean("isContentBehindStatusBar", false);
        updateToolbarLayout();
        updateStatusBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike selectDrawerItem, an id missing from the adapter is logged and ignored here, with
        // no fallback to the first item.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("current_item")) {
            // get item position and select
            int itemId = intent.getExtras().getInt("current_item");
            DrawerItem drawerItem = null;
            for(int i = 0; i < drawerAdapter.getCount(); i++) {
                DrawerItem candidate = drawerAdapter.getItem(i);
                if (candidate.getId() == itemId) {
                    drawerItem = candidate;
                    break;
                }
            }
            if (drawerItem == null) {
                Logger.tag("MaterialDrawerActivity").log("selectDrawerItem: DrawerItem is null");
                return;
            }
            if (!drawerItem.launch(this)) {
                selectDrawerItem(drawerItem.getId(), false);
            }
        }
    }

    private void updateActionBar(int resId) {
        ActionBar ab = getSupportActionBar();
        // A title id of 0 switches the bar to the logo, and any other id is shown as text. The
        // subtitle is cleared in both cases.
        if (resId == 0) {
            // Show logo
            ab.setDisplayUseLogoEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            ab.setLogo(R.drawable.logo);
            ab.setSubtitle(null);
        }
        else {
            // Show title
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle(resId);
            ab.setSubtitle(null);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the indicator matches whether the drawer is open.
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Hides the soft keyboard of the focused view once the drawer has opened; with no focused
        // view nothing is done.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrawerItemsChangedEvent event) {
        // Rebuilds the adapter from configuration; the main activity re-selects the current id. If
        // that id is gone, selectDrawerItem falls back to the first item.
        ArrayList<DrawerItem> items = AppEnvironment.getInstance().configuration.getDrawerItems();
        drawerAdapter.clear();
        drawerAdapter.addAll(items);
        drawerAdapter.notifyDataSetChanged();
        if (replaceFragments) {
            selectDrawerItem(currentItem, false);
        }
    }

    /**
     * The server's flags were written (AppSettingsListener): the items follow them as on a change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Sentinel event) {
        onEventMainThread(new DrawerItemsChangedEvent());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null) {
            // The toggle consumes the home button to open or close the drawer; every other item
            // goes to the base class.
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Selects by id. Trace with ids 5, 8 and 12: id 8 gives position 1. Id 99 is not found, so
     * item 5 at position 0 is used and currentItem becomes 5. Selecting the id already shown, with
     * the same fragment class under the tag, only refreshes the highlight and closes the drawer.
     */
    private void selectDrawerItem(int selectedItemId, boolean force) {

        // An empty adapter leaves every field unchanged, including currentItem.
        if (drawerAdapter == null || drawerAdapter.isEmpty())
            return;

        // oldItem lets the check below tell a re-selection of the same id from a new one.
        int oldItem = currentItem;
        currentItem = selectedItemId;
        DrawerItem drawerItem = null;
        for(int i = 0; i < drawerAdapter.getCount(); i++) {
            if (drawerAdapter.getItem(i).getId() == selectedItemId) {
                drawerItem = drawerAdapter.getItem(i);
                currentPosition = i;
                break;
            }
        }

        if (drawerItem == null) {
            drawerItem = drawerAdapter.getItem(0);
            currentItem = drawerItem.getId();
            currentPosition = 0;
        }

        Fragment previousDrawerFragment = getSupportFragmentManager().findFragmentByTag("fragment_current_drawer");
        boolean ignore = false;
        // The same fragment class under the tag together with an unchanged id means the screen is
        // already showing.
        if (previousDrawerFragment != null && previousDrawerFragment.getClass().getName().equals(drawerItem.getFragmentClassName()) && oldItem == currentItem)
            ignore = true;
        boolean ignoreDrawerFragment = false;
        if (hasDrawerFragment && currentFragment != null && currentFragment.getClass().getName().equals(drawerItem.getFragmentClassName()) && this.selectedItemId == drawerItem.getId())
            ignoreDrawerFragment = true;

        if (!ignore && !ignoreDrawerFragment) {

            // The flags are stored even when navigating up, so a later save still carries them.
            toolbarTransparent = drawerItem.isToolbarTransparent();
            contentBehindStatusBar = drawerItem.isContentBehindStatusBar();

            if (!replaceFragments) {
                // The intent carries the id as it was requested, even when selection fell back to
                // the first item here; the main activity reads it in onCreate or onNewIntent.
                Intent upIntent = new Intent(this, drawerTargetActivity);
                upIntent.putExtra("current_item", selectedItemId);
                // navigateUpTo brings up the main activity and finishes this one.
                NavUtils.navigateUpTo(this, upIntent);
            } else {
                // This compares the chosen item's position with the adapter's selectedPosition,
                // which holds a position. The check passes whenever the two numbers differ.
                if (force || previousDrawerFragment == null || currentPosition != drawerAdapter.selectedPosition) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // A new fragment instance every time, stored under the tag that the checks
                    // above and onKeyUp look up.
                    final Fragment drawerFragment = drawerItem.createFragment(this);
                        transaction.replace(R.id.activity_material_drawer_fragment, drawerFragment, "fragment_current_drawer");
                    // The shown screen is the one the user sees (its screen tracking runs on that).
                    transaction.runOnCommit(new Runnable() {
                        @Override
                        public void run() {
                            drawerFragment.setUserVisibleHint(true);
                        }
                    });
                    // commitAllowingStateLoss lets this run after state is saved, at the cost of
                    // losing the change if the activity is then recreated.
                    transaction.commitAllowingStateLoss();

                    // The toolbar and status bar are restyled only when a fragment was actually
                    // swapped.
                    updateActionBar(drawerItem.getTitleResId());
                    updateStatusBar();
                    updateToolbarLayout();
                }
            }


            // Both branches end the same way: the adapter highlight and the list check follow
            // currentPosition, and the drawer closes.
            drawerAdapter.selectedPosition = currentPosition;
            drawerAdapter.notifyDataSetChanged();
            drawerList.setItemChecked(currentPosition, true);
            drawerLayout.closeDrawer(scrimLayout);
        }
        else {
            drawerAdapter.selectedPosition = currentPosition;
            drawerAdapter.notifyDataSetChanged();
            drawerList.setItemChecked(currentPosition, true);
            drawerLayout.closeDrawer(scrimLayout);
        }
    }

    private void updateToolbarLayout() {
        // Both views are assigned in onCreate. Until then, updates are skipped and reapplied by
        // later calls.
        if (toolbar == null || contentLayout == null) {
            return;
        }
        // The cast assumes the content view sits in a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (toolbarTransparent) {
            this.toolbar.setBackgroundColor(Color.TRANSPARENT);
            // An anchor of 0 removes the BELOW rule, so the content starts at the parent's top,
            // under the transparent toolbar.
            lp.addRule(RelativeLayout.BELOW, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        else {
            this.toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
            lp.addRule(RelativeLayout.BELOW, R.id.activity_material_drawer_toolbar);
            // Removes ALIGN_PARENT_TOP so that only BELOW positions the content.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }
        contentLayout.setLayoutParams(lp);
    }

    private void updateStatusBar() {
        // Before API 21 the status bar is left as it is.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (contentBehindStatusBar) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar without
            // the layout shifting as system bars show or hide.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // The translucent flag, the drawer's status bar color and the inset layout setting change
        // together, and only when both views exist.
        if (drawerLayout != null) {
            if (insetLayout != null) {
                if (contentBehindStatusBar) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.status_bar_scrim));
                    insetLayout.setApplyTopInset(false);
                }
                else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    drawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.primary));
                    insetLayout.setApplyTopInset(true);
                }
            }
        }

        if (toolbar != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            if (contentBehindStatusBar) {
                // The toolbar drops by the status bar height so it is not drawn under the bar.
                lp.topMargin = toolbarTopMargin;
            }
            else {
                lp.topMargin = 0;
            }
            toolbar.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Non-developer builds get only the default key handling.
        if (!AppEnvironment.getInstance().configuration.isDeveloperVersion()) {
            return super.onKeyUp(keyCode, event);
        }
        Fragment currentDrawerFragment = getSupportFragmentManager().findFragmentByTag("fragment_current_drawer");
        // developer shortcuts for React Native screens: menu opens the dev options, a double R reloads the JS
        if (currentDrawerFragment != null && currentDrawerFragment instanceof ReactHostFragment) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                ContentHost contentHost = ContentHost.getInstance();
                if (contentHost.reactInstanceManager != null && contentHost.developerSupport != null && contentHost.developerSupport.isEnabled()) {
                    contentHost.reactInstanceManager.showDevOptionsDialog();
                }
                // Menu is consumed on React screens even when the dev dialog cannot be shown.
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_R
                    && !(getCurrentFocus() instanceof EditText)) {
                // Trace: an R at 0 ms sets the flag; another R at 150 ms reloads and clears it. An
                // R that comes after 200 ms finds the flag cleared and starts a new pair.
                if (reloadPending) {
                    ContentHost contentHost = ContentHost.getInstance();
                    if (contentHost.reactInstanceManager != null) {
                        contentHost.reactInstanceManager.getDevSupportManager().handleReloadJS();
                    }
                    reloadPending = false;
                } else {
                    reloadPending = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadPending = false;
                        }
                    }, 200);
                }
            }
        }
        // R presses and all other keys still reach the base class.
        return super.onKeyUp(keyCode, event);
    }
}
