/*
 * Converts between Calendar values and text in TimePreference's default time format. Text that
 * does not parse gives TimePreference's default time instead of an exception.
 */
package app.core;

import com.dradatro.android.common.util.preference.TimePreference;

import java.text.ParseException;
import java.util.Calendar;

public final class CalendarTimeConverter implements StringConverter<Calendar> {

    @Override
    public final Calendar parse(String str) {
        return parseCalendar(str);
    }

    @Override
    public final String format(Calendar cal) {
        Calendar cal2 = cal;
        return TimePreference.getDefaultTimeFormat().format(cal2.getTime());
    }

    /**
     * Calendar.getInstance supplies the current date and time, and setTime then overwrites every
     * field with the parsed Date.
     */
    private static Calendar parseCalendar(String time) {
        Calendar output;
        output = Calendar.getInstance();
        try {
            output.setTime(TimePreference.getDefaultTimeFormat().parse(time));
        } catch (ParseException e) {
            // The ParseException is replaced by the default time, so parse never fails on
            // malformed input.
            output = TimePreference.getDefaultTime();
        }
        return output;
    }
}
