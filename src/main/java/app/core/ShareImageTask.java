/*
 * Configures an onboarding bubble anchored to a switch. The base class gets the window, anchor,
 * activity and the bubble id, render decides whether the bubble appears, and createBubble builds
 * the view with the sharing title and description and the config's listener.
 */
package app.core;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.SwitchCompat;
import android.view.Window;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.common.ui.view.bubble.BubbleView;

/**
 * The sharing screen's bubble hint at the Facebook switch: it tells that the measurement can be
 * posted, and shows once (its showing is launched under its id), while neither Facebook nor
 * Twitter is switched on.
 */
public final class ShareImageTask extends BubbleOverlay {
    private static final long BUBBLE_ID = 1026L;
    private final SwitchCompat facebookSwitch;
    private final SwitchCompat twitterSwitch;

    public ShareImageTask(Window window, SwitchCompat anchor, FragmentActivity activity, SwitchCompat facebookSwitch, SwitchCompat twitterSwitch) {
        super(window, anchor, activity, BUBBLE_ID);
        this.position = BUBBLE_ID;
        this.facebookSwitch = facebookSwitch;
        this.twitterSwitch = twitterSwitch;
    }

    @Override
    public Long[] getFrameIds() {
        // The single frame this overlay owns, under the same id that render looks up.
        return new Long[] {BUBBLE_ID};
    }

    @Override
    public boolean render(LongSparseArray<Frame> registry) {
        // True only when no frame is registered under the id yet and both switches are off; e.g.
        // with Twitter switched on it returns false.
        return registry.get(BUBBLE_ID) == null && !facebookSwitch.isChecked() && !twitterSwitch.isChecked();
    }

    @Override
    public BubbleView createBubble(BubbleView.BubbleConfig bubbleConfig) {
        BubbleView bubbleView = new BubbleView(bubbleConfig.context);
        bubbleView.setup(R.string.sharing_bubble_title, R.string.sharing_bubble_description, bubbleConfig.listener);
        return bubbleView;
    }
}
