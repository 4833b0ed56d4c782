/*
 * Builds a round button as a FrameLayout of centred child image views: an optional tinted icon, an
 * oval in the configured colour and, below API 21, a separate shadow image. The view always
 * measures to the button diameter plus a 16 dp shadow margin on each side. Below API 21, pressed
 * feedback comes from a state list background and a shadow cross-fade run by setPressed. From API
 * 21 it comes from a ripple, an oval outline for the elevation shadow and a state list animator.
 */
package com.dradatro.android.common.ui.view;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.dradatro.android.heartrate.R;


/**
 * A circular Floating Action Button View with an optional icon.
 */
public class FloatingActionButton extends FrameLayout {

    private TransitionDrawable shadowTransition;
    private int buttonSize;
    private ImageView iconView;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton, defStyleAttr, 0);

        int iconResourceId = typedArray.getResourceId(R.styleable.FloatingActionButton_iconSrc, 0);
        // A size value of 1, the default, selects the normal dimension; any other value selects
        // the small one.
        final boolean normalSize = typedArray.getInteger(R.styleable.FloatingActionButton_size, 1) == 1;
        int backgroundColor = typedArray.getColor(R.styleable.FloatingActionButton_backgroundColor, Color.BLACK);
        int iconColor = typedArray.getColor(R.styleable.FloatingActionButton_iconColor, Color.WHITE);

        final boolean isLollipopEmulated = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        final int fabSize = getResources().getDimensionPixelSize(normalSize ? R.dimen.floating_action_button_size_normal : R.dimen.floating_action_button_size_small);
        final int shadowRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        final int iconSize = getResources().getDimensionPixelSize(R.dimen.floating_action_button_icon_size);

        // Example: at density 2 the 16 dp margin is 32 px, so a 112 px button gives a 176 px
        // square with room for the shadow around the oval.
        buttonSize = fabSize + shadowRadius + shadowRadius;

        // The icon is added first and later children are inserted at index 0, so the icon ends up
        // drawn on top.
        if (iconResourceId != 0) {
            // add icon to layout
            iconView = new ImageView(context);
            final LayoutParams iconLayoutParams = new LayoutParams(iconSize, iconSize, Gravity.CENTER);
            iconView.setLayoutParams(iconLayoutParams);
            iconView.setImageResource(iconResourceId);
            iconView.setColorFilter(iconColor);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(iconView);
        }

        // add the button inset for the shadow
        ImageView buttonView = new ImageView(context);
        final LayoutParams buttonLayoutParams = new LayoutParams(fabSize, fabSize, Gravity.CENTER);
        buttonView.setLayoutParams(buttonLayoutParams);
        // Duplicating the parent state lets the button's state list or ripple react when the frame
        // as a whole is pressed.
        buttonView.setDuplicateParentStateEnabled(true);
        int normalColor = context.getResources().getColor(R.color.selectable_item_light);

        if (isLollipopEmulated) {
            ShapeDrawable normalBackground = new ShapeDrawable(new OvalShape());
            normalBackground.getPaint().setColor(backgroundColor);
            ShapeDrawable pressedBackground = new ShapeDrawable(new OvalShape());
            pressedBackground.getPaint().setColor(normalColor);
            // The pressed look stacks an oval of the selectable colour over an oval of the base
            // colour.
            Drawable pressedBackgroundDrawable = new LayerDrawable(new Drawable[]{normalBackground, pressedBackground});
            ShapeDrawable normalBackgroundDrawable = new ShapeDrawable(new OvalShape());
            normalBackgroundDrawable.getPaint().setColor(backgroundColor);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, pressedBackgroundDrawable);
            // StateListDrawable picks the first matching entry and WILD_CARD matches any state, so
            // this fallback must follow the pressed entry.
            background.addState(StateSet.WILD_CARD, normalBackgroundDrawable);

            buttonView.setBackground(background);
            addView(buttonView, 0);
            // The transition starts on its first layer, the normal shadow; setPressed fades to the
            // pressed one and back.
            Drawable[] shadowArray = new Drawable[]{getResources().getDrawable(R.drawable.img_fab_shadow_normal), getResources().getDrawable(R.drawable.img_fab_shadow_pressed)};
            shadowTransition = new TransitionDrawable(shadowArray);
            ImageView shadowView = new ImageView(context);
            LayoutParams shadowLayoutParams = new LayoutParams(buttonSize, buttonSize, Gravity.CENTER);
            shadowView.setLayoutParams(shadowLayoutParams);
            shadowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            shadowView.setDuplicateParentStateEnabled(true);
            shadowView.setBackground(shadowTransition);
            // Inserting at index 0 again puts the shadow behind the button, which in turn lies
            // behind the icon.
            addView(shadowView, 0);
        } else {
            // Lollipop Version
            // create the background
            ColorStateList rippleColorList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{normalColor});
            ShapeDrawable buttonShapeDrawable = new ShapeDrawable(new OvalShape());
            buttonShapeDrawable.getPaint().setColor(backgroundColor);
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColorList, buttonShapeDrawable, null);
            buttonView.setBackground(rippleDrawable);

            // set outline provider to create shadow
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The oval sits shadowRadius in from each edge, exactly where the centred
                    // button lies in the larger frame, so the elevation shadow follows the visible
                    // button.
                    outline.setOval(shadowRadius, shadowRadius, shadowRadius + fabSize, shadowRadius + fabSize);
                }
            });

            setElevation(getResources().getDimensionPixelSize(R.dimen.elevation_fab));
            StateListAnimator stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.fab_anim);
            setStateListAnimator(stateListAnimator);
            addView(buttonView, 0);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // The old state is read before super.setPressed so the shadow transition runs only on a
        // real change, not on repeated calls with the same value.
        final boolean wasPressed = isPressed();
        super.setPressed(pressed);
        final boolean isLollipopEmulated = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        // shadowTransition exists only below Lollipop, where it is created. The 300 ms fade
        // switches between the normal and pressed shadow images when the pressed state changes.
        if (isLollipopEmulated && pressed != wasPressed) {
            if (pressed) {
                shadowTransition.startTransition(300);
            } else {
                shadowTransition.reverseTransition(300);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is fixed to buttonSize whatever the parent offers; super.onMeasure
        // still runs so the children get measured.
        setMeasuredDimension(buttonSize, buttonSize);
    }
}
