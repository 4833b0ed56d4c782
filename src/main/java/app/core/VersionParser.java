/*
 * Parses once, at creation; e.g. "10.2.3" yields major 10 and minor 2, and "5" yields 5 and 0.
 */
package app.core;

/**
 * The major and minor number of a dotted version such as "5.1.0"; a missing minor number counts as
 * 0. A part that is not a number throws NumberFormatException.
 */
public final class VersionParser {

    public final Integer major;
    public final Integer minor;

    private VersionParser(Integer major, Integer minor) {
        this.major = major;
        this.minor = minor;
    }

    public static VersionParser parse(String version) {
        // The dot is escaped because split takes a regex, and an unescaped dot would match every
        // character.
        String[] parts = version.split("\\.");
        return new VersionParser(Integer.valueOf(parts[0]), parts.length > 1 ? Integer.valueOf(parts[1]) : 0);
    }
}
