/*
 * Purchase avatar that, once the base class has set up its border and shadow paints, passes itself
 * to AvatarLoader.load with its context to obtain its image.
 */
package com.dradatro.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import app.core.AvatarLoader;

public class PurchaseAvatarView extends PurchaseAvatarViewBase {

    public PurchaseAvatarView(Context context) {
        this(context, null);
    }

    public PurchaseAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchaseAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //load avatar
        AvatarLoader.load(getContext(), this);
    }
}
