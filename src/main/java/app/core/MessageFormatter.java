/*
 * Formats a post text as a MessageFormat pattern with no arguments, so only quoting changes the
 * text: "It''s" becomes "It's". Null gives an empty string.
 */
package app.core;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Turns a post text from the web API, a MessageFormat pattern (quoted with apostrophes), into the
 * text shown and posted, in the given locale. No text gives an empty one.
 */
public final class MessageFormatter {

    public static String format(String message, Locale locale) {
        if (message == null) {
            return "";
        }
        // A pattern MessageFormat cannot parse makes the constructor throw
        // IllegalArgumentException.
        return new MessageFormat(message, locale).format(new Object[0]);
    }
}
