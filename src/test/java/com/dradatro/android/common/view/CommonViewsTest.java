/*
 * Robolectric checks of two shared views. SimpleIndicatorView must mark itself dirty after a
 * change of page count or current page, and RobotoTextView must treat null text as empty.
 */
package com.dradatro.android.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shared views: the page indicator's redraw and the font text view's cleared text. */
@RunWith(RobolectricTestRunner.class)
public class CommonViewsTest {

    @Test
    public void indicatorRedrawsWhenThePageOrThePageCountChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleIndicatorView indicator = new SimpleIndicatorView(activity);
        activity.setContentView(indicator);
        // Layout has to run first, because createBitmap throws on a zero width or height.
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing clears the dirty flag, so each assert sees only what the setter before it
        // caused.
        indicator.draw(canvas);
        indicator.setNumOfPages(3);
        assertTrue(indicator.isDirty());
        indicator.draw(canvas);
        indicator.setCurrentPage(1);
        assertTrue(indicator.isDirty());
    }

    @Test
    public void nullTextClearsTheFontTextView() {
        RobotoTextView text = new RobotoTextView(Robolectric.buildActivity(Activity.class).setup().get());
        text.setText("72 bpm");
        text.setText(null);
        assertEquals("", text.getText().toString());
    }
}
