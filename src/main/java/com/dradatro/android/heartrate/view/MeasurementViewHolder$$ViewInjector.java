/*
 * Binds the four child views of a measurement list row onto a MeasurementViewHolder's fields and
 * clears them again, following ButterKnife's Injector contract. inject looks up each id in the
 * source, then casts the view to the field's declared type. reset nulls the same four fields, so
 * the holder stops referencing the row's views.
 */
package com.dradatro.android.heartrate.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cardiio.cardiio.iphone.R;

public class MeasurementViewHolder$$ViewInjector<T extends MeasurementViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source; the quoted field name is the
    // text used in that error message.
    view = finder.findRequiredView(source, R.id.list_item_measurement_heartrate, "field 'txtHeartRate'");
    target.txtHeartRate = finder.castView(view, R.id.list_item_measurement_heartrate, "field 'txtHeartRate'");
    view = finder.findRequiredView(source, R.id.list_item_measurement_type, "field 'txtType'");
    target.txtType = finder.castView(view, R.id.list_item_measurement_type, "field 'txtType'");
    view = finder.findRequiredView(source, R.id.list_item_measurement_time, "field 'txtTime'");
    target.txtTime = finder.castView(view, R.id.list_item_measurement_time, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.list_item_measurement_scale, "field 'scale'");
    target.scale = finder.castView(view, R.id.list_item_measurement_scale, "field 'scale'");
  }

  /**
   * Must clear exactly the fields that inject assigns, so both methods change together when a view
   * is added.
   */
  @Override public void reset(T target) {
    target.txtHeartRate = null;
    target.txtType = null;
    target.txtTime = null;
    target.scale = null;
  }
}
