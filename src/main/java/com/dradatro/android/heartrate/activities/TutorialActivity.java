/*
 * Builds one onboarding page for each entry of IMAGES and TEXTS and hands the pages to a
 * ViewPager. The activity listens both to the button and to page changes, so the button's label
 * follows swipes as well as clicks. The last page turns Next into Done, and Done closes the
 * tutorial.
 */
package com.dradatro.android.heartrate.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.cardiio.cardiio.iphone.R;

import java.util.ArrayList;
import java.util.List;

import app.core.OnboardingPageItem;
import app.core.OnboardingPagerAdapter;

/**
 * How to measure, page by page; opened from the settings' tutorial entry. The button steps to the
 * next page and closes the tutorial on the last one.
 */
public class TutorialActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Parallel to TEXTS: entry i of each array makes page i. The loop runs over IMAGES.length, so
     * TEXTS must be at least as long.
     */
    private static final int[] IMAGES = {R.drawable.img_tutorial_finger, R.drawable.img_tutorial_hold, R.drawable.img_tutorial_result};
    private static final int[] TEXTS = {R.string.tutorial_finger, R.string.tutorial_hold, R.string.tutorial_result};

    private ViewPager viewPager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        List<OnboardingPageItem> pages = new ArrayList<>();
        for (int i = 0; i < IMAGES.length; i++) {
            OnboardingPageItem page = new OnboardingPageItem();
            page.imageResId = IMAGES[i];
            page.textResId = TEXTS[i];
            page.position = i;
            pages.add(page);
        }
        viewPager = (ViewPager) findViewById(R.id.activity_tutorial_pager);
        viewPager.setAdapter(new OnboardingPagerAdapter(getSupportFragmentManager(), pages));
        viewPager.addOnPageChangeListener(this);
        nextButton = (Button) findViewById(R.id.activity_tutorial_button);
        nextButton.setOnClickListener(this);
        // ViewPager doesn't report its first page as selected, so the label is set by hand once
        // the adapter is in place.
        onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
        // With three pages, clicks on pages 0 and 1 advance, and a click on page 2 closes the
        // tutorial.
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Every page but the last shows Next; with three pages, only page 2 shows Done.
        nextButton.setText(position < viewPager.getAdapter().getCount() - 1 ? R.string.tutorial_next : R.string.tutorial_done);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
