package com.dradatro.android.heartrate.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measuring arc: its steps follow the signal quality and only close once quality is full. */
@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {

    private static ProgressView view(float progress, float quality, float speed) {
        ProgressView view = new ProgressView(RuntimeEnvironment.getApplication());
        view.animating = true;
        view.progress = progress;
        view.setQuality(quality);
        view.speed = speed;
        view.step = 0.1f;
        return view;
    }

    @Test
    public void arcStopsShortOfFullUntilQualityCompletes() {
        ProgressView view = view(0.95f, 0.5f, 1.5f);
        view.advance();
        // quality behind progress: faster up to the cap, and the arc is held at 98 %
        assertEquals(1.7f, view.speed, 1e-6f);
        assertEquals(0.98f, view.progress, 1e-6f);

        view.setQuality(1f);
        view.advance();
        assertEquals(1f, view.progress, 1e-6f);
    }

    @Test
    public void qualityAheadSlowsTheArcDownToAFloor() {
        ProgressView view = view(0.1f, 0.9f, 1f);
        view.advance();
        assertEquals(0.7f, view.speed, 1e-6f);

        view = view(0.1f, 0.9f, 0.02f);
        view.advance();
        assertEquals(0.017f, view.speed, 1e-6f);
    }

    @Test
    public void aStepWhileTheArcStillMovesAdvancesOnce() {
        ProgressView view = view(0f, 0f, 1f);
        view.advance();
        // the first step's 12 s animation is still running
        view.advance();
        assertEquals(0.2f, view.progress, 1e-6f);
    }
}
