/*
 * A DatePickerDialog preset to a Calendar's year, month and day and titled from a string resource;
 * its DatePicker is kept in a public field so callers can adjust it.
 */
package app.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog with a title, opened on the given date; the listener gets the date set.
 */
public final class SimpleDateDialog extends DatePickerDialog {
    public final DatePicker datePicker;

    public SimpleDateDialog(Context context, OnDateSetListener listener, Calendar date, @StringRes int title) {
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        super(context, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        datePicker = getDatePicker();
        setTitle(title);
    }
}
