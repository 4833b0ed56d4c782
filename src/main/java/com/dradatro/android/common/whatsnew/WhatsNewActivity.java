/*
 * Shows the configured feature pages in a ViewPager that builds each page's fragment from its
 * FragmentRequest. showAfterUpdate is the entry point: it opens the screen once per version
 * change, and only when there are pages. After setup, onPageSelected drives the chrome: it reports
 * the page to the tracker, tints the next control from the page's addToBackStack flag, and fades
 * the footer out on the last page and back in on the one before it. The close control and the
 * system back button share one path.
 */
package com.dradatro.android.common.whatsnew;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.util.List;

import app.core.AppEnvironment;
import app.core.AppState;
import app.core.AppSession;
import app.core.FragmentRequest;

/**
 * Presents what an update brought: one page per FragmentRequest of the configuration, a footer
 * that steps to the next page, and a close control.
 */
public class WhatsNewActivity extends FragmentActivity
{
    /**
     * Read once in onCreate; the adapter, the footer logic and the first onPageSelected call all
     * index into this list.
     */
    List<FragmentRequest> pages;
    View footer;
    ImageView nextIcon;
    TextView nextText;
    private ViewPager viewPager;

    /**
     * Opens the screen once after an update: ApplicationStarter sets versionChanged on the first
     * start of a new version, and opening the screen clears it.
     */
    public static void showAfterUpdate(Activity activity)
    {
        // Creates the session state if none exists yet, so the flag below can be read.
        if (AppSession.instance == null)
            AppSession.instance = new AppState();
        if (!AppSession.instance.versionChanged.get() || AppEnvironment.getInstance().configuration.getWhatsNewPages().isEmpty())
            return;
        // Clears the flag before starting, so a second call before the next version change returns
        // early and the screen opens only once.
        AppSession.instance.versionChanged.set(false);
        activity.startActivity(new Intent(activity, WhatsNewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        // The list must hold at least one page, because the direct onPageSelected(0) call below
        // reads pages.get(0); showAfterUpdate never starts the screen with an empty list.
        this.pages = AppEnvironment.getInstance().configuration.getWhatsNewPages();
        this.footer = findViewById(R.id.activity_whats_new_footer);
        this.nextIcon = (ImageView) findViewById(R.id.activity_whats_new_next_icon);
        this.nextText = (TextView) findViewById(R.id.activity_whats_new_next_text);
        this.viewPager = (ViewPager) findViewById(R.id.activity_whats_new_pager);
        this.viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                FragmentRequest request = pages.get(position);
                // Builds the fragment by class name with the request's arguments;
                // FragmentPagerAdapter calls this only for a position whose fragment it has not
                // created yet.
                return Fragment.instantiate(WhatsNewActivity.this, request.fragmentClass.getName(), request.arguments);
            }

            @Override
            public int getCount()
            {
                return pages.size();
            }
        });
        this.footer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View paramView)
            {
                // Steps one page forward; ViewPager clamps an index past the end, and the footer
                // is hidden on the last page anyway.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        // Routes the tap through the activity's back handling, so it behaves exactly like the
        // system back button.
        findViewById(R.id.activity_whats_new_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View paramView)
            {
                onBackPressed();
            }
        });
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
            {
            }

            /**
             * Tracks each shown page, tints the "next" control per page and fades the footer in and
             * out near the end.
             */
            @Override
            public final void onPageSelected(int paramInt)
            {
                // Screen name carries the page index, e.g. page 2 is tracked as
                // "feature_presentation_screen_2".
                AppEnvironment.getInstance().configuration.getTrackingReporter().trackScreen(WhatsNewActivity.this, "feature_presentation_screen_" + paramInt);
                WhatsNewActivity localActivity = WhatsNewActivity.this;
                // The tint follows the selected page's request; HrConfiguration sets
                // addToBackStack on every page, so both of its pages get the dark tint.
                boolean bool = pages.get(paramInt).addToBackStack;
                // -1 is opaque white; pages whose request has addToBackStack set get the darker tint
                // -15132391 instead.
                int i = -1;
                if (bool)
                    i = -15132391;
                // SRC_ATOP recolours the icon's opaque pixels and keeps its shape.
                localActivity.nextIcon.setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
                localActivity.nextText.setTextColor(i);
                // On the last page the footer fades out over 100 ms and is then hidden by the end
                // listener.
                if (paramInt == -1 + pages.size())
                {
                    footer.animate().alpha(0.0F).setDuration(100L).setListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public final void onAnimationStart(Animator paramAnimator)
                        {
                        }

                        @Override
                        public final void onAnimationEnd(Animator paramAnimator)
                        {
                            // Sets GONE only after the fade completes, so the footer stays visible
                            // while the fade runs; the null check covers a footer that has not been
                            // set up.
                            if (footer != null)
                                footer.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onAnimationCancel(Animator paramAnimator)
                        {
                        }

                        @Override
                        public final void onAnimationRepeat(Animator paramAnimator)
                        {
                        }
                    }).start();
                    // Skips the second-to-last check. With only one page, page 0 is the last, so
                    // the footer fades out as soon as the screen opens.
                    return;
                }
                // Stepping back to the second-to-last page makes the footer visible again before
                // fading it in. The listener is cleared so that a pending fade-out's end callback
                // cannot hide it afterwards.
                if (paramInt == -2 + pages.size())
                {
                    footer.setVisibility(View.VISIBLE);
                    // With the two configured pages, page 0 is second-to-last, so the opening call
                    // makes the footer visible at full alpha, and going back from page 1 restores
                    // it.
                    footer.animate().alpha(1.0F).setDuration(100L).setListener(null).start();
                }
            }

            @Override
            public final void onPageScrollStateChanged(int paramInt)
            {
            }
        };
        // Registered before the manual call below, so later swipes and footer taps go through the
        // same listener.
        this.viewPager.addOnPageChangeListener(pageListener);
        // The pager reports no selection for its first page: the first page is tracked and tinted
        // here.
        pageListener.onPageSelected(0);
    }
}
