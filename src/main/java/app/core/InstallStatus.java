/*
 * Parses text into a status case-insensitively using US locale rules; null, empty or unrecognized
 * input yields NONE.
 */
package app.core;

import java.util.Locale;

public enum InstallStatus {
	NONE,
	INSTALLED,
	NOT_INSTALLED;

	public static InstallStatus fromString(final String value) {
		final boolean valueInvalid = value == null || value.length() <= 0;
		if (valueInvalid) {
			return NONE;
		} else {
			try {
				return InstallStatus.valueOf(value.toUpperCase(Locale.US));
			} catch (final IllegalArgumentException ex) {
				return NONE;
			}
		}
	}
}
