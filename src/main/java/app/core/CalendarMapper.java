/*
 * Converts Calendar values to and from text with DatePreference's shared date format, and text
 * that fails to parse falls back to DatePreference's default date instead of throwing.
 */
package app.core;

import com.dradatro.android.common.util.preference.DatePreference;

import java.text.ParseException;
import java.util.Calendar;

public final class CalendarMapper implements StringConverter<Calendar> {

    private static Calendar parseCalendar(String value) {
        // On a parse failure this fresh instance is replaced wholesale by the default calendar.
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(DatePreference.getDateFormat().parse(value));
        } catch (ParseException e) {
            cal = DatePreference.getDefaultDate();
        }

        return cal;
    }

    @Override
    public String format(Calendar object) {
        Calendar cal = object;
        // A null calendar throws NullPointerException at getTime().
        return DatePreference.getDateFormat().format(cal.getTime());
    }

    @Override
    public Calendar parse(String value) {
        return parseCalendar(value);
    }
}
