/*
 * Binds the views of an inflated main-screen layout to a MainFragment's view fields and attaches
 * its last-measurement click handler; reset clears the same fields again. inject looks up each
 * view by resource id in source through the finder, which casts it to the field's type. The
 * description string names the field in the finder's error when a required view is missing or has
 * the wrong type. Seven views are required, while the footer and last-measurement views are
 * optional and may stay null.
 */
package com.dradatro.android.heartrate.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cardiio.cardiio.iphone.R;
import com.dradatro.android.heartrate.view.BeatGraphView;
import com.dradatro.android.heartrate.view.BeatValueView;
import com.dradatro.android.heartrate.view.ProgressView;

public class MainFragment$$ViewInjector<T extends MainFragment>
    implements ButterKnife.Injector<T> {
  /**
   * target is final so the anonymous click listener below can call back into the same fragment
   * instance.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.progressView =
    (ProgressView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_main_progress, "field 'progressView'"), R.id.fragment_main_progress, "field 'progressView'");
    target.beatValueView =
    (BeatValueView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_main_bpm_value_new, "field 'beatValueView'"), R.id.fragment_main_bpm_value_new, "field 'beatValueView'");
    target.beatGraphView =
    (BeatGraphView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_main_graph, "field 'beatGraphView'"), R.id.fragment_main_graph, "field 'beatGraphView'");
    target.beatGraphContainer =
    (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_main_fl_graph, "field 'beatGraphContainer'"), R.id.fragment_main_fl_graph, "field 'beatGraphContainer'");
    target.progressContainer =
    (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_main_progress_container, "field 'progressContainer'"), R.id.fragment_main_progress_container, "field 'progressContainer'");
    target.beatHeartView =
    (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_main_bpm_heart, "field 'beatHeartView'"), R.id.fragment_main_bpm_heart, "field 'beatHeartView'");
    target.beatHint =
    (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_main_bpm_hint, "field 'beatHint'"), R.id.fragment_main_bpm_hint, "field 'beatHint'");
    // Optional lookup: a layout without this id leaves footerContainer null, and MainFragment
    // checks for that before each use.
    target.footerContainer =
    (LinearLayout) finder.castView((View) finder.findOptionalView(source, R.id.fragment_main_footer, null), R.id.fragment_main_footer, "field 'footerContainer'");
    View view = (View) finder.findOptionalView(source, R.id.fragment_main_last_measurement, null);
    target.lastMeasurementView = view;
    // The listener is attached only when the optional view exists; the debouncing listener
    // collapses rapid repeated taps into a single doClick.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onLastMeasurementClicked();
        }
      });
    }
  }

  /**
   * Nulls every field that inject set, so the fragment holds no references to views of a discarded
   * layout.
   */
  @Override public void reset(T target) {
    target.progressView = null;
    target.beatValueView = null;
    target.beatGraphView = null;
    target.beatGraphContainer = null;
    target.progressContainer = null;
    target.beatHeartView = null;
    target.beatHint = null;
    target.footerContainer = null;
    target.lastMeasurementView = null;
  }
}
