/*
 * Onboarding overlay combining a height-animating pager of pages, a dot indicator, a next/done
 * button and a PunchOutView that highlights each page's anchor view. setup must be called after
 * construction to build the adapter, link the indicator, highlight the first page once layout has
 * run and mark that page seen. Each page change animates the pager height from the previous page's
 * height to the new one and highlights the new page's anchor only when that animation ends. The
 * button advances or fades the view out, and removal from the window fires the detach callback and
 * clears the adapter's fragments.
 */
package com.dradatro.android.onboarding.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradatro.android.common.ui.HorizontalPagerIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.core.CircleHighlightDrawer;
import app.core.NoOpHighlightDrawer;
import app.core.OnboardingDrawer;
import app.core.OnboardingManager;
import app.core.OnboardingPageItem;
import app.core.OnboardingPagerAdapter;
import app.core.R;
import app.core.RoundRectHighlightDrawer;
import app.core.ViewPosition;

/**
 * Onboarding view displaying a pager of pages together with a highlight of each page's anchor view.
 */
public class OnboardingView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener, PunchOutView.OnClickThroughListener {
    
    /**
     * Callback which is issued after the OnboardingView is detached from the window.
     */
    public interface DetachCallback {
        void onDetach();
    }
    /**
     * Checked before each highlight; once any gate answers true the highlight is cleared and the
     * tour counts as completed.
     */
    public interface Gate {
        boolean canAdvance();
    }
    
    private List<OnboardingPageItem> pages;
    private OnboardingPagerAdapter pagerAdapter;
    /**
     * Updated only in highlightPage, so it trails the pager's current item until the height
     * animation finishes.
     */
    private int currentPage;
    private boolean completed;
    private DetachCallback detachCallback;
    private final View root;
    private DynamicHeightViewPager viewPager;
    private HorizontalPagerIndicator pagerIndicator;
    private PunchOutView punchOutView;
    private Button nextButton;
    /**
     * Height the next height animation starts from; 0 until the first page change.
     */
    private int lastHeight;
    /**
     * Gap between the real and usable display heights, applied as bottom padding to keep the
     * content clear of the navigation bar.
     */
    private int navBarInset;
    private FragmentManager fragmentManager;
    private final int pageLimit = 3;
    
    private ArrayList<Gate> gates;
    private float spacingPx;
    
    public OnboardingView(Context context) {
        this(context, null);
    }
    
    public OnboardingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public OnboardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true the inflater returns this view itself, so root and this are the
        // same view.
        root = LayoutInflater.from(context).inflate(R.layout.view_onboarding, this, true);
        
        viewPager = (DynamicHeightViewPager) root.findViewById(R.id.view_onboarding_viewpager);
        pagerIndicator = (HorizontalPagerIndicator) findViewById(R.id.view_onboarding_indicator);
        punchOutView = (PunchOutView) findViewById(R.id.view_onboarding_punch_out_view);
        nextButton = (Button) findViewById(R.id.view_onboarding_button);
        nextButton.setOnClickListener(this);
        
        viewPager.addOnPageChangeListener(this);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the context must be an Activity or this cast throws.
            Activity activity = (Activity) getContext();
    
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics size = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(size);
                int usableHeight = size.heightPixels;
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(size);
                int realHeight = size.heightPixels;
                if (realHeight > usableHeight) {
                    // For example a real height of 1920 and a usable height of 1794 gives an inset
                    // of 126 pixels.
                    navBarInset = realHeight - usableHeight;
                }
            }
    
            root.setPadding(0, 0, 0, navBarInset);
        }
        
        setLayerType(LAYER_TYPE_HARDWARE, null);
        
        gates = new ArrayList<>();
        
        // Three density-independent pixels converted to pixels, used as the gap around a
        // rounded-rectangle highlight.
        spacingPx = context.getResources().getDisplayMetrics().density * 3f;
    }
    
    public void setup(FragmentManager fragmentManager, Collection<OnboardingPageItem> pages, boolean isLightTheme) {
        this.fragmentManager = fragmentManager;
        // Copied before the early return, so pages is set even when setup stops there; the
        // adapter, indicator and seen marking are then skipped.
        this.pages = new ArrayList<>(pages);
    
        if (this.fragmentManager == null || pages.size() == 0) {
            return;
        }
    
        pagerAdapter = new OnboardingPagerAdapter(this.fragmentManager, this.pages);
        viewPager.setAdapter(pagerAdapter);
    
        // An offscreen limit equal to the page count keeps every page created rather than only its
        // neighbours.
        viewPager.setOffscreenPageLimit(pages.size());
        // Posted so the first highlight runs after the pending layout rather than during setup.
        viewPager.post(new Runnable() {
            @Override
            public final void run() {
                viewPager.requestLayout();
                highlightPage(0);
            }
        });
    
        // A single page needs no indicator.
        if (pagerAdapter.getCount() <= 1) {
            pagerIndicator.setVisibility(GONE);
        } else {
            pagerIndicator.setVisibility(VISIBLE);
        }
    
        viewPager.addOnPageChangeListener(pagerIndicator);
        pagerIndicator.setViewPager(viewPager);
    
        // 0 = light overlay, 1 = dark overlay
        punchOutView.setOverlayColorMode(isLightTheme ? 0 : 1);
        punchOutView.setOnClickThroughListener(this);
    
        updateButtonText();
    
        OnboardingManager.getInstance();
        //Mark first page as seen instantly.
        OnboardingManager.markSeen(getContext(), this.pages.get(0).position);
    }

    /**
     * Highlights the anchor view of the given page, or clears the highlight when there is none.
     */
    private void highlightPage(int position) {
        // The position must be within pages; a page with no anchor view skips the gates and clears
        // the target instead.
        if (pages.size() != 0 && pages.get(position) != null && pages.get(position).anchorView != null) {
            boolean gatesSatisfied = false;
        
            // Stops at the first gate that answers true; with no gates nothing is satisfied.
            for (Gate gate : gates) {
                if (gatesSatisfied) {
                    break;
                }
                gatesSatisfied = gate.canAdvance();
            }
        
            currentPage = position;
        
            if (gatesSatisfied) {
                punchOutView.setHighlight(null, new NoOpHighlightDrawer(), false);
                completed = true;
                return;
            }
        
            OnboardingPageItem page = pages.get(position);
            View anchorView = page.anchorView;
            ViewPosition anchor = null;
            OnboardingDrawer drawer = new NoOpHighlightDrawer();
            if (anchorView != null) {
                anchor = new ViewPosition(anchorView);
                // Anchor id 0 draws a rounded rectangle padded by spacingPx, 1 draws a circle, and
                // any other id keeps the NoOpHighlightDrawer.
                switch (page.anchorId) {
                    case 0:
                        drawer = new RoundRectHighlightDrawer(anchor.getBounds(), spacingPx, page.showNext);
                        break;
                    case 1:
                        drawer = new CircleHighlightDrawer(anchor);
                        break;
                    default:
                        break;
                }
            }
            punchOutView.setHighlight(anchor, drawer, page.showSkip);
            return;
        }
    
        punchOutView.setTarget(null);
        punchOutView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Advances one page; on the last page, or before setup has built an adapter, the button
        // dismisses instead.
        if (pagerAdapter != null && viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            dismiss();
        }
    }
    
    public final void dismiss() {
        // Fades alpha from 1 to 0 over 300 ms and removes the view from its parent at the end,
        // which leads to onDetachedFromWindow.
        ObjectAnimator hideAnimation = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        hideAnimation.setDuration(300);
        hideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(OnboardingView.this);
                }
            }
        });
        hideAnimation.start();
    }
    
    public void setDetachCallback(DetachCallback detachCallback) {
        this.detachCallback = detachCallback;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Fires on any removal from the window, whether through dismiss or the direct removal in
        // onClickThrough.
        if (detachCallback != null) {
            detachCallback.onDetach();
        }
    
        for (Gate gate : gates) {
        }
        if (pagerAdapter != null) {
            // Clearing the fragments and dropping the adapter means a later button click dismisses
            // instead of advancing.
            pagerAdapter.fragments.clear();
        }
        pagerAdapter = null;
    }
    
    @Override
    public final void onClickThrough() {
    
        // Acts only on the last page as recorded by highlightPage; a page with autoAdvance is
        // removed at once without the fade, otherwise dismiss fades it out.
        if (currentPage == pages.size() - 1) {
            if (pages.get(currentPage).autoAdvance) {
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(OnboardingView.this);
                }
            } else {
                dismiss();
            }
        }
    }
    
    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }
    
    @Override
    public void onPageScrollStateChanged(int i) {
    }
    
    @Override
    public void onPageSelected(final int position) {
        // Only on the first page change: seeds the starting height from the page before position,
        // so moving from page 0 to 1 starts at page 0's height.
        if (lastHeight == 0) {
            DynamicHeightViewPager viewPager = this.viewPager;
            OnboardingPagerAdapter adapter = (OnboardingPagerAdapter) viewPager.getAdapter();
            int height;
            height = position - 1;
            height = adapter.getPageHeight(height);
            lastHeight = height;
        
            // A zero height falls back to the minimum height, and otherwise the height is at least
            // the minimum; with a minimum of 200, heights 0, 150 and 350 become 200, 200 and 350.
            lastHeight = (height == 0) ? viewPager.getMinimumHeight() : Math.max(height, viewPager.getMinimumHeight());
        }
    
        DynamicHeightViewPager viewPager = this.viewPager;
        OnboardingPagerAdapter adapter = (OnboardingPagerAdapter) viewPager.getAdapter();
    
        int height = adapter.getPageHeight(position);
        int newHeight = (height == 0) ? viewPager.getMinimumHeight() : Math.max(height, viewPager.getMinimumHeight());
    
        // Animates over 300 ms from the last height to the new one, feeding each value to
        // setAnimatedHeight, which remeasures the pager.
        ValueAnimator animation = ValueAnimator.ofInt(lastHeight, newHeight);
        animation.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation1) {
                int animatedHeight = (Integer) animation1.getAnimatedValue();
                viewPager.setAnimatedHeight(animatedHeight);
            }
        });
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                DynamicHeightViewPager viewPager = OnboardingView.this.viewPager;
                OnboardingPagerAdapter adapter = (OnboardingPagerAdapter) viewPager.getAdapter();
                int height = adapter.getPageHeight(position);
                // Stores this page's final height so the next change starts from it.
                lastHeight = (height == 0) ? viewPager.getMinimumHeight() : Math.max(height, viewPager.getMinimumHeight());
    
                // The highlight runs only once the height animation has finished.
                highlightPage(position);
            }
        });
    
        animation.start();
    
        // The pager already reports the new item here, so the label switches to done on the last
        // page.
        updateButtonText();
    
        OnboardingManager.getInstance();
        // Each page is marked seen when it is selected.
        OnboardingManager.markSeen(getContext(), pages.get(position).position);
    }
    
    private void updateButtonText() {
        // Needs the adapter built by setup; it is called only after setup has created one.
        if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            nextButton.setText(R.string.onboarding_bottom_sheet_next);
        } else {
            nextButton.setText(R.string.onboarding_bottom_sheet_done);
        }
    }
}
