/*
 * List preference whose setValue notifies listeners of a change on API levels below 19, and whose
 * summary hides a bare "%s" placeholder.
 */
package com.dradatro.android.common.util.preference;

import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreferenceCompat
extends ListPreference {
    public ListPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValue(String value) {
        String currentValue;
        if (Build.VERSION.SDK_INT >= 19) {
            super.setValue(value);
            return;
        }
        // TextUtils.equals accepts null, so null to null counts as unchanged and fires no
        // notifyChanged.
        boolean changed = !TextUtils.equals(value, currentValue = this.getValue());
        super.setValue(value);
        if (changed) {
            this.notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (summary == null) {
            return null;
        }
        String val = summary.toString();
        // A summary of exactly "%s" is reported as no summary.
        if ("%s".equals(val)) {
            return null;
        }
        return val;
    }
}
