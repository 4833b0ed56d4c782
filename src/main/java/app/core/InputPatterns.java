/*
 * Exposes Android's built-in email address pattern through a nested holder class.
 */
package app.core;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The patterns the forms check their input against.
 */
public final class InputPatterns {
    public static final class EmailPattern {
        public static final Pattern pattern = Patterns.EMAIL_ADDRESS;
    }
}
