/*
 * Binds the detail fragment's layout views to its fields and clears them again. inject uses
 * ButterKnife's Finder to look up each of nine views by resource id in the given source, casts it
 * where the field needs a narrower type, and stores it on the target. reset nulls those same nine
 * fields, so the target no longer refers to views from a discarded layout.
 */
package com.dradatro.android.heartrate.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.cardiio.cardiio.iphone.R;

public class MeasurementDetailViewFragment$$ViewInjector<T extends MeasurementDetailViewFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails instead of returning null when an id is absent from source. The quoted
   * field description is the text that ButterKnife puts into that failure message.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Both containers are declared as plain View, so they are assigned directly. Every other field
    // goes through castView, which checks the found view against the field's declared type.
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_note_container, "field 'noteContainer'");
    target.noteContainer = view;
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_feeling_container, "field 'feelingContainer'");
    target.feelingContainer = view;
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_note, "field 'txtNote'");
    target.txtNote = finder.castView(view, R.id.fragment_measurement_detail_view_note, "field 'txtNote'");
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_type_label, "field 'txtType'");
    target.txtType = finder.castView(view, R.id.fragment_measurement_detail_view_type_label, "field 'txtType'");
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_date, "field 'txtDate'");
    target.txtDate = finder.castView(view, R.id.fragment_measurement_detail_view_date, "field 'txtDate'");
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_time, "field 'txtTime'");
    target.txtTime = finder.castView(view, R.id.fragment_measurement_detail_view_time, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_feeling_label, "field 'txtFeeling'");
    target.txtFeeling = finder.castView(view, R.id.fragment_measurement_detail_view_feeling_label, "field 'txtFeeling'");
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_feeling_image, "field 'imgFeeling'");
    target.imgFeeling = finder.castView(view, R.id.fragment_measurement_detail_view_feeling_image, "field 'imgFeeling'");
    view = finder.findRequiredView(source, R.id.fragment_measurement_detail_view_type_image, "field 'imgType'");
    target.imgType = finder.castView(view, R.id.fragment_measurement_detail_view_type_image, "field 'imgType'");
  }

  /**
   * Nulls exactly the fields that inject sets, in the same order, leaving the target holding no
   * view references.
   */
  @Override public void reset(T target) {
    target.noteContainer = null;
    target.feelingContainer = null;
    target.txtNote = null;
    target.txtType = null;
    target.txtDate = null;
    target.txtTime = null;
    target.txtFeeling = null;
    target.imgFeeling = null;
    target.imgType = null;
  }
}
