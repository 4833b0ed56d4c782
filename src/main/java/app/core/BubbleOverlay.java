/*
 * Base for a hint step that shows a bubble pointing at a switch. draw builds a bubble config whose
 * hide callback completes the hint, asks the subclass for the bubble, starts AsyncLauncher with
 * the stored key, attaches the bubble to the window's decor view and posts the showing against the
 * anchor. release and isSeekable hide any bubble created so far, and shouldRender refuses on
 * tablets.
 */
package app.core;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dradatro.android.common.ui.view.bubble.BubbleView;
import com.dradatro.android.common.ui.view.bubble.ShowTargetRunnable;

public abstract class BubbleOverlay extends SharingTask {
    private BubbleView bubble;
    protected final Context context;
    private final Long key;
    protected final View anchor;
    private final Window window;

    public BubbleOverlay(Window window, SwitchCompat switchCompat, FragmentActivity fragmentActivity, Long l) {
        this.window = window;
        this.anchor = switchCompat;
        this.context = fragmentActivity;
        this.key = l;
    }

    @Override
    public final void draw(final HintQueue.CloseListener completion) {
        BubbleView.BubbleConfig bubbleConfig = new BubbleView.BubbleConfig(this.context);
        View view = this.anchor;
        // With no anchor the hint completes at once, with no bubble and no launcher call.
        if (view == null) {
            completion.complete(true);
            return;
        }
        // Hiding the bubble for any reason, including release or isSeekable, is what reports
        // completion back to the hint queue.
        bubbleConfig.listener = new BubbleView.Listener() {
            @Override
            public final void onHide() {
                completion.complete(true);
            }
        };
        this.bubble = createBubble(bubbleConfig);
        AsyncLauncher.launch(this.key, this.context);
        // createBubble may return null, and the launcher call above runs in that case too.
        if (this.bubble != null) {
            BubbleView bubbleView = this.bubble;
            // Attach the bubble to the decor view unless it is already shown.
            if (bubbleView.getParent() == null) {
                ViewGroup decorView = (ViewGroup) this.window.getDecorView();
                new WindowManager.LayoutParams(-1, -1, 1000, 0, -3).gravity = 48;
                decorView.addView(bubbleView);
            }
            // Posted to the bubble's queue, so the showing runs after the bubble has been added to
            // the decor view.
            bubbleView.post(new ShowTargetRunnable(bubbleView, view));
        }
    }

    @Override
    public final void release() {
        if (this.bubble != null) {
            this.bubble.hide();
        }
    }

    @Override
    public final boolean isSeekable() {
        if (this.bubble != null) {
            this.bubble.hide();
        }
        // Hides any bubble as a side effect before returning the base answer.
        return super.isSeekable();
    }

    public abstract BubbleView createBubble(BubbleView.BubbleConfig bubbleConfig);

    @Override
    public final boolean shouldRender(LongSparseArray<Frame> longSparseArray) {
        if (CommonUtils.isTablet(this.context)) {
            return false;
        }
        return super.shouldRender(longSparseArray);
    }
}
