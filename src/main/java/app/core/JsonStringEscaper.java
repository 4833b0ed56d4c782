/*
 * Builds static lookup tables for JSON text handling and uses one of them to escape strings. Each
 * table is indexed by character or byte code; 0 means no special handling, negatives mark codes
 * handled specially, and positive entries carry a length or a replacement code. The hex getters
 * return clones, while the other getters return the shared arrays, so writes through them change
 * the tables for every caller.
 */
package app.core;

import java.util.Arrays;

public final class JsonStringEscaper {
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    private static final byte[] hexDigitBytes;
    static final int[] escapeCodes = new int[256];
    static final int[] utf8LengthCodes;
    static final int[] identifierCodes;
    static final int[] fieldNameCodes;
    static final int[] valueCodes;
    static final int[] escapeCharCodes;
    static final int[] hexValues;

    public static int[] getEscapeCodes() {
        return escapeCodes;
    }

    public static int[] getUtf8LengthCodes() {
        return utf8LengthCodes;
    }

    public static int[] getIdentifierCodes() {
        return identifierCodes;
    }

    public static int[] getFieldNameCodes() {
        return fieldNameCodes;
    }

    public static int[] getValueCodes() {
        return valueCodes;
    }

    public static int[] getEscapeCharCodes() {
        return escapeCharCodes;
    }

    /**
     * Codes above 127 give -1; below that, codes 48 to 57 map to 0 to 9, both 97 to 102 and 65 to
     * 70 map to 10 to 15, and all others to -1.
     */
    public static int hexValue(int ch) {
        return ch > 127 ? -1 : hexValues[ch];
    }

    public static void appendQuoted(StringBuilder builder, String text) {
        int[] codes;
        int codeCount = (codes = escapeCharCodes).length;
        int length = text.length();

        for(int i = 0; i < length; ++i) {
            char ch;
            // Codes at or past the table length of 128, and codes with a 0 entry, are copied
            // unchanged; a positive entry is written after a backslash as the character with that
            // code.
            if ((ch = text.charAt(i)) < codeCount && codes[ch] != 0) {
                builder.append('\\');
                int code;
                if ((code = codes[ch]) < 0) {
                    // characters without a short escape are written as a four-digit unicode escape
                    builder.append('u');
                    builder.append('0');
                    builder.append('0');
                    // Only codes below 32 carry -1, so two zero digits plus the high and low
                    // nibble suffice: code 1 becomes backslash, u, 0, 0, 0, 1.
                    builder.append(hexDigits[ch >> 4]);
                    builder.append(hexDigits[ch & 15]);
                } else {
                    builder.append((char)code);
                }
            } else {
                builder.append(ch);
            }
        }

    }

    public static char[] getHexDigits() {
        return hexDigits.clone();
    }

    public static byte[] getHexDigitBytes() {
        return hexDigitBytes.clone();
    }

    static {
        int length = hexDigits.length;
        hexDigitBytes = new byte[length];

        int i;
        for(i = 0; i < length; ++i) {
            hexDigitBytes[i] = (byte)hexDigits[i];
        }

        for(i = 0; i < 32; ++i) {
            escapeCodes[i] = -1;
        }

        escapeCodes[34] = 1;
        escapeCodes[92] = 1;
        utf8LengthCodes = new int[256];
        System.arraycopy(escapeCodes, 0, utf8LengthCodes, 0, escapeCodes.length);

        // lead bytes of multi-byte UTF-8 sequences map to the sequence length
        for(i = 128; i < 256; ++i) {
            // For example 195 masked with 224 gives 192, so it maps to 2; 240 masked with 248
            // gives 240, so it maps to 4; 128 matches no mask and gets -1.
            byte code = (byte)((i & 224) == 192 ? 2 : ((i & 240) == 224 ? 3 : ((i & 248) == 240 ? 4 : -1)));
            utf8LengthCodes[i] = code;
        }

        identifierCodes = new int[256];
        Arrays.fill(identifierCodes, -1);

        // Codes from 33 up that Java accepts inside an identifier get 0; five more codes are then
        // set to 0 by hand, and the rest stay -1.
        for(i = 33; i < 256; ++i) {
            if (Character.isJavaIdentifierPart((char)i)) {
                identifierCodes[i] = 0;
            }
        }

        identifierCodes[64] = 0;
        identifierCodes[35] = 0;
        identifierCodes[42] = 0;
        identifierCodes[45] = 0;
        identifierCodes[43] = 0;
        fieldNameCodes = new int[256];
        System.arraycopy(identifierCodes, 0, fieldNameCodes, 0, identifierCodes.length);
        Arrays.fill(fieldNameCodes, 128, 128, 0);
        valueCodes = new int[256];
        // valueCodes copies only the upper half of the UTF-8 length table, then flags codes below
        // 32 and overrides four entries.
        System.arraycopy(utf8LengthCodes, 128, valueCodes, 128, 128);
        Arrays.fill(valueCodes, 0, 32, -1);
        valueCodes[9] = 0;
        valueCodes[10] = 10;
        valueCodes[13] = 13;
        valueCodes[42] = 42;
        escapeCharCodes = new int[128];

        for(i = 0; i < 32; ++i) {
            escapeCharCodes[i] = -1;
        }

        escapeCharCodes[34] = 34;
        escapeCharCodes[92] = 92;
        escapeCharCodes[8] = 98;
        escapeCharCodes[9] = 116;
        escapeCharCodes[12] = 102;
        escapeCharCodes[10] = 110;
        escapeCharCodes[13] = 114;
        hexValues = new int[128];
        Arrays.fill(hexValues, -1);

        for(i = 0; i < 10; ++i) {
            hexValues[48 + i] = i;
        }

        for(i = 0; i < 6; ++i) {
            hexValues[97 + i] = 10 + i;
            hexValues[65 + i] = 10 + i;
        }

    }
}
