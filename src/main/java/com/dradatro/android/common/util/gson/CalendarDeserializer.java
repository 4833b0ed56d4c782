/*
 * Turns a JSON string like "07/04/1990" into a Calendar at local midnight of that day; text that
 * can't be parsed becomes a JsonParseException.
 */
package com.dradatro.android.common.util.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads a date as the Graph API writes it (MM/dd/yyyy, e.g. a birthday) into a Calendar.
 */
public class CalendarDeserializer implements JsonDeserializer<Calendar> {

    @Override
    public Calendar deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            Calendar calendar = Calendar.getInstance();
            // A fresh formatter is made on each call because SimpleDateFormat holds mutable state.
            // It parses leniently, so "13/01/2000" rolls over to January 2001.
            calendar.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(json.getAsString()));
            return calendar;
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
