/*
 * Orders dotted version strings part by part, comparing numerically when both parts parse as
 * integers and as strings otherwise. EMPTY is a special value that sorts after every other
 * version.
 */
package app.core;

import java.util.Arrays;

public class Version implements Comparable {
    static final Version EMPTY = new EmptyVersion();

    private final String[] parts;

    public int compareTo(Object o) {

        return compareVersion(((Version) o));
    }

    Version(String[] parts) {
        this.parts = parts;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Version)) {
            return false;
        }

        Version version = (Version) o;

        return compareVersion(version) == 0;
    }

    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        for (String part : parts) {
            stringBuilder.append(part).append(".");
        }

        // Each part is followed by a dot, so removing the last dot yields 1.2.3 for parts 1, 2 and
        // 3.
        return stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(".")).toString();
    }

    public int compareVersion(Version v) {
        if (v == EMPTY) {
            return -1;
        }
        String[] otherParts = v.parts;
        int result = 0,
                length = parts.length <= otherParts.length ?
                        parts.length : otherParts.length;

        String thisPart, otherPart;
        // Only the shared prefix is compared. For example, 1.10 against 1.9 gives 10 - 9 = 1,
        // while 1.a against 1.b falls back to String.compareTo.
        for (int i = 0; i < length; i++) {
            thisPart = parts[i];
            otherPart = otherParts[i];
            if (isNumeric(thisPart) && isNumeric(otherPart)) {
                result = Integer.parseInt(thisPart) - Integer.parseInt(otherPart);
            } else {
                result = thisPart.compareTo(otherPart);
            }

            if (result != 0) {
                break;
            }
        }

        // When the shared prefix is equal, the part count decides, so 1.2 compared with 1.2.0
        // gives 2 - 3 = -1.
        return result == 0 ?
                parts.length - v.parts.length : result;
    }

    private static boolean isNumeric(String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Has null parts, so every method that would read parts is overridden. It equals only other
     * EmptyVersion instances and compares as greater than any other version.
     */
    private static final class EmptyVersion extends Version {
        @Override
        public int compareTo(Object o) {
            return !equals(((Version) o)) ? 1 : 0;
        }

        public EmptyVersion() {
            super(null);
        }

        @Override
        public String toString() {
            return "";
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof EmptyVersion;
        }

        @Override
        public int compareVersion(Version v) {
            return !equals(v) ? 1 : 0;
        }
    }



}
