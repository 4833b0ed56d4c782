/*
 * Drives the process-wide OnboardingManager through a full showing on a Robolectric activity. Two
 * pages anchored to one TextView are shown as an overlay on the window's decor view and stepped
 * through with its button. The main looper is idled after each click so that queued transitions
 * and the removal run. The pages are then remembered as seen, so showing the same list on a new
 * activity returns false.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.onboarding.view.OnboardingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The onboarding overlay: shown with the pages not yet seen, stepped through, then kept away. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingManagerTest {

    @Test
    public void showsOnFirstUseStepsThroughItsPagesAndStaysAwayOnceSeen() {
        // setupActivity takes the activity through to resumed, so its window and decor view exist.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        TextView anchor = new TextView(activity);
        activity.setContentView(anchor);
        List<OnboardingPageItem> pages = new ArrayList<>();
        // The two pages differ only by position 0 and 1; they share the text and the anchor, so
        // only their count and order matter.
        for (int position = 0; position < 2; position++) {
            OnboardingPageItem page = new OnboardingPageItem();
            page.position = position;
            page.textResId = R.string.tutorial_finger;
            page.anchorView = anchor;
            pages.add(page);
        }
        OnboardingManager manager = OnboardingManager.getInstance();
        // the manager is process-wide: an overlay another test left on its screen is let go of
        manager.onDetach();

        // true means the overlay was shown and stored in onboardingView.
        assertTrue(manager.show(activity, pages, true));
        OnboardingView overlay = manager.onboardingView;
        assertSame(activity.getWindow().getDecorView(), overlay.getParent());
        // Idling runs the posted work before the button's text is read.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = (Button) overlay.findViewById(R.id.view_onboarding_button);
        assertEquals(activity.getString(R.string.onboarding_bottom_sheet_next), button.getText().toString());

        // On the first page the button reads next, and one click moves to the last page. A second
        // of looper time lets the change finish.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.onboarding_bottom_sheet_done), button.getText().toString());
        button.performClick();
        // Clicking done on the last page starts the fade; a second of idling lets it finish and
        // the view leave the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // faded out and removed; the manager lets go of it
        assertNull(overlay.getParent());
        assertNull(manager.onboardingView);
        // both pages are marked seen: the next screen shows nothing
        assertFalse(manager.show(Robolectric.setupActivity(FragmentActivity.class), pages, true));
    }
}
