/*
 * Hands out a new formatter on each call because SimpleDateFormat is mutable and not thread-safe;
 * the default is local midnight, since month 0 means January.
 */
package com.dradatro.android.common.util.preference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The stored form of a date, beside TimePreference's time of day: a fixed, locale-independent
 * pattern with the full year, and 1970-01-01 as the default.
 */
public class DatePreference {
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    }

    public static Calendar getDefaultDate() {
        return new GregorianCalendar(1970, 0, 1);
    }
}
