/*
 * Builds the dialog's content by calling the overridable createView from the constructor and
 * installs the result as the content view.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ViewFlipper;

import com.dradatro.android.common.view.FixedViewFlipper;

/**
 * A dialog without a title whose content comes from createView, built once in the constructor.
 * By default the content is a flipper holding one view per message (see MessageDialog).
 */
public class CustomDialog extends Dialog {
    protected final Activity activity;
    public final View contentView;
    public ViewFlipper viewFlipper;
    public int messageCount;

    public CustomDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // This must come before setContentView, because the framework rejects a window feature
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An override of createView runs before the subclass's own field initializers, so it can
        // rely only on activity and the superclass's state.
        contentView = createView();
        setContentView(contentView);
    }

    protected View createView() {
        viewFlipper = new FixedViewFlipper(activity);
        return viewFlipper;
    }
}
