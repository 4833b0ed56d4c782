/*
 * Binds a GroupViewHolder's three views by looking up each id in the source and casting the view
 * to the field's type, in the form Butter Knife's injectors use; reset clears the same three
 * fields.
 */
package com.dradatro.android.heartrate.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cardiio.cardiio.iphone.R;

/**
 * GroupViewHolder injector.
 */
public class GroupViewHolder$$ViewInjector<T extends GroupViewHolder> implements ButterKnife.Injector<T> {

    /**
     * Binds the views to the holder's fields.
     */
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name goes into the error Butter Knife reports when the view is missing
        // or has the wrong type.
        view = finder.findRequiredView(source, R.id.list_item_measurement_group_indicator, "field 'imgIndicator'");

        target.imgIndicator = finder.castView(view, R.id.list_item_measurement_group_indicator, "field 'imgIndicator'");

        view = finder.findRequiredView(source, R.id.list_item_measurement_group_name, "field 'txtName'");

        target.txtName = finder.castView(view, R.id.list_item_measurement_group_name, "field 'txtName'");

        view = finder.findRequiredView(source, R.id.list_item_measurement_group_avg, "field 'txtAvg'");

        target.txtAvg = finder.castView(view, R.id.list_item_measurement_group_avg, "field 'txtAvg'");
    }

    /**
     * Clears the holder's view references.
     */
    public void reset(T target) {
        target.imgIndicator = null;
        target.txtName = null;
        target.txtAvg = null;
    }
}
