/*
 * Draws a header that collapses as content scrolls beneath it, driven by a host that calls update
 * with the scroll offset. The constructor inflates the header layout into this frame.
 * onFinishInflate then binds the child views, applies the font, shortens an ellipsized title and
 * sets the subtitles from GoldUserState. update moves the header and its inner container, shrinks
 * the title and fades the subtitles and icon. animatedIn and animatedOut record which fade was
 * last started, so each fade fires once per crossing.
 */
package com.dradatro.android.gold.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.GoldUserState;
import app.core.TypefaceCache;
import com.dradatro.android.heartrate.R;

public class GoldHeaderView extends FrameLayout {
    private float actionBarHeight;
    /**
     * animatedIn and animatedOut are kept opposite to each other, and they start in the shown
     * state.
     */
    private boolean animatedIn = true;
    private boolean animatedOut = false;
    private ViewPropertyAnimator iconAnimator;
    private ViewPropertyAnimator subTitle1Animator;
    private ViewPropertyAnimator subTitle2Animator;
    private ViewHolder viewHolder;

    /**
     * Looks up the header's child views once, so update can reuse them on every scroll step.
     */
    final class ViewHolder {
        public View header;
        public View headerContainer;
        public ImageView icon;
        public TextView subTitle1;
        public TextView subTitle2;
        public TextView title;
        public View titleContainer;

        public ViewHolder(GoldHeaderView headerView) {
            this.header = headerView.findViewById(R.id.view_gold_overview_header);
            this.titleContainer = headerView.findViewById(R.id.view_gold_overview_header_title_container);
            this.title = (TextView) headerView.findViewById(R.id.view_gold_overview_header_title);
            this.subTitle1 = (TextView) headerView.findViewById(R.id.view_gold_overview_header_sub_title_1);
            this.subTitle2 = (TextView) headerView.findViewById(R.id.view_gold_overview_header_sub_title_2);
            this.icon = (ImageView) headerView.findViewById(R.id.view_gold_overview_header_icon);
            this.headerContainer = headerView.findViewById(R.id.view_gold_overview_header_container);
        }
    }

    public GoldHeaderView(Context context) {
        this(context, null);
    }

    public GoldHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addView(LayoutInflater.from(context).inflate(R.layout.view_gold_overview_header, this, false));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor, which leaves viewHolder null, so update and
        // updateGoldStatus must not be called there.
        if (!isInEditMode()) {
            this.actionBarHeight = getResources().getDimension(R.dimen.gold_actionbar_height);
            this.viewHolder = new ViewHolder(this);
            updateGoldStatus();
            Typeface typeface = TypefaceCache.getTypeface(getContext(), "fonts/Roboto-Medium.ttf");
            this.viewHolder.title.setTypeface(typeface);
            this.viewHolder.subTitle1.setTypeface(typeface);
            this.viewHolder.subTitle2.setTypeface(typeface);
            // The ellipsis is read from the title's current Layout. If no layout exists yet,
            // isTooLong returns false and the full title stays.
            if (isTooLong(this.viewHolder.title)) {
                this.viewHolder.title.setText(R.string.gold_membership_short);
            }
            this.animatedOut = false;
            this.animatedIn = true;
        }
    }

    /**
     * Gold users see both subtitles with the Gold texts, while others get subtitle 1 hidden and
     * the default second subtitle. This needs viewHolder, so it may only run after
     * onFinishInflate.
     */
    public void updateGoldStatus() {
        if (GoldUserState.instance == null) {
            GoldUserState.instance = new GoldUserState();
        }
        if (GoldUserState.instance.isGoldUser.get().booleanValue()) {
            this.viewHolder.subTitle1.setText(R.string.gold_sub_title_features_golduser);
            this.viewHolder.subTitle1.setVisibility(View.VISIBLE);
            this.viewHolder.subTitle2.setText(R.string.gold_sub_title_features_2_golduser);
            return;
        }
        this.viewHolder.subTitle1.setVisibility(View.GONE);
        this.viewHolder.subTitle2.setText(R.string.gold_sub_title_features_2);
    }

    /**
     * Running fades are cancelled first so that an older animation cannot finish afterwards and
     * override the new alpha.
     */
    private void setTitleAlphas(float alpha, boolean animate) {
        if (this.subTitle1Animator != null) {
            this.subTitle1Animator.cancel();
        }
        if (this.subTitle2Animator != null) {
            this.subTitle2Animator.cancel();
        }
        if (this.iconAnimator != null) {
            this.iconAnimator.cancel();
        }
        if (animate) {
            this.subTitle1Animator = this.viewHolder.subTitle1.animate().alpha(alpha);
            this.subTitle2Animator = this.viewHolder.subTitle2.animate().alpha(alpha);
            this.iconAnimator = this.viewHolder.icon.animate().alpha(alpha);
            return;
        }
        this.viewHolder.subTitle1.setAlpha(alpha);
        this.viewHolder.subTitle2.setAlpha(alpha);
        this.viewHolder.icon.setAlpha(alpha);
    }

    private float clamp(float value) {
        if (value < 0.0f) {
            return 0.0f;
        }
        if (value > 1.0f) {
            return 1.0f;
        }
        return value;
    }

    public void update(float translationY, boolean animated) {
        // The header can slide up until only actionBarHeight of it remains, and larger offsets are
        // capped there.
        float maxHeaderTranslation = ((float) this.viewHolder.header.getHeight()) - this.actionBarHeight;
        if (translationY > maxHeaderTranslation) {
            translationY = maxHeaderTranslation;
        }
        // With a 300 px header and a 56 px action bar the cap is 244, so an offset of 200 gives a
        // collapseProgress of about 0.82.
        float collapseProgress = clamp(translationY / maxHeaderTranslation);
        // The inner container moves down at half the scroll speed, but never by more than its own
        // top offset, which keeps it inside the header.
        float headerContainertranslation = translationY / 2.0f;
        int headerContainerTop = this.viewHolder.headerContainer.getTop();
        if (headerContainertranslation > headerContainerTop) {
            headerContainertranslation = headerContainerTop;
        }
        float centeredHeaderContainerTranslation = (((float) (this.viewHolder.headerContainer.getHeight() - this.viewHolder.titleContainer.getHeight())) / 2.0f) * clamp(headerContainertranslation / ((float) headerContainerTop));
        // The title starts shrinking only in the last actionBarHeight of travel. With the numbers
        // above, (300 - 200 - 56) / 56 is about 0.79, so titleCollapse is about 0.21 and scale is
        // (32 - 14 × 0.21) / 32, about 0.91. Fully collapsed, the scale reaches 18/32.
        float titleCollapse = 1.0f - clamp((((float) this.viewHolder.header.getHeight()) - translationY - this.actionBarHeight) / this.actionBarHeight);
        float scale = (32.0f - (14.0f * titleCollapse)) / 32.0f;
        this.viewHolder.headerContainer.setTranslationY(headerContainertranslation);
        this.viewHolder.header.setTranslationY(-translationY);
        // The pivot sits at the left edge and vertical middle, so the title shrinks toward its
        // start instead of its center.
        this.viewHolder.title.setPivotX(0.0f);
        this.viewHolder.title.setPivotY((float) (this.viewHolder.title.getHeight() / 2));
        this.viewHolder.title.setScaleX(scale);
        this.viewHolder.title.setScaleY(scale);
        float scaledMarginY = (((float) (this.viewHolder.headerContainer.getHeight() - this.viewHolder.titleContainer.getHeight())) / 2.0f) * titleCollapse;
        this.viewHolder.titleContainer.setTranslationY(scaledMarginY + centeredHeaderContainerTranslation);
        // Fades out once the header is past a third of its collapse. The flags make this run once
        // until the header reopens below that point.
        if (collapseProgress > 0.33f && this.animatedIn && !this.animatedOut) {
            this.animatedOut = true;
            this.animatedIn = false;
            setTitleAlphas(0.0f, animated);
        }
        // Past 0.6 the alpha is forced to 0 without animation, so a fast scroll never leaves the
        // subtitles half faded.
        if (collapseProgress > 0.6f && this.animatedOut && !this.animatedIn) {
            setTitleAlphas(0.0f, false);
        }
        if (collapseProgress < 0.33f && this.animatedOut && !this.animatedIn) {
            this.animatedIn = true;
            this.animatedOut = false;
            setTitleAlphas(1.0f, animated);
        }
    }

    private boolean isTooLong(TextView textView) {
        // True only when the last laid-out line has ellipsized characters.
        Layout l = textView.getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0 && l.getEllipsisCount(lines - 1) > 0) {
                return true;
            }
        }
        return false;
    }
}
