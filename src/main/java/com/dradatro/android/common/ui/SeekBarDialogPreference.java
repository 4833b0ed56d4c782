/*
 * Base dialog preference that sets the shared seek bar layout and the OK and Cancel buttons. It
 * moves the dialog icon out of the dialog header and into the layout's own ImageView.
 */
package com.dradatro.android.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import com.dradatro.android.heartrate.R;


public class SeekBarDialogPreference extends DialogPreference
{
    private Drawable originalIcon;

    public SeekBarDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setDialogLayoutResource(R.layout.dialog_seekbar);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        // The icon is saved and then cleared, so the dialog header no longer shows it and
        // onBindDialogView can place it inside the layout instead.
        originalIcon = getDialogIcon();
        setDialogIcon(null);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);

        ImageView iconView = (ImageView) view.findViewById(R.id.dialog_seekbar_icon);
        if (originalIcon != null)
        {
            iconView.setImageDrawable(originalIcon);
        }
        else
        {
            // With no icon the image view is hidden so it takes up no space.
            iconView.setVisibility(View.GONE);
        }
    }
}
