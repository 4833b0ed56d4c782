/*
 * Splits a stored string at its first '@'. The header's class names become Class objects, its
 * container code becomes a ContainerType, and both are returned in a TypeDescriptor along with the
 * cipher text.
 */
package app.core;

/**
 * Reads the head of a stored entry: "datatype#elementDataType#" + container code + "V@" + cipher
 * text. A class part may be empty; the container code is ContainerType's character.
 */
final class DescriptorParser {
    static TypeDescriptor parse(String storedText) {
        int delimiter = storedText.indexOf('@');
        // The '@' must exist and may be neither the first nor the last character; any later '@'
        // stays part of the cipher text.
        if (delimiter <= 0 || delimiter == storedText.length() - 1) {
            throw new IllegalArgumentException("Text should contain delimiter");
        }
        // Limit -1 keeps empty parts, so with c as the container character, "java.lang.String##cV"
        // gives the class name, an empty string and "cV", and the element class comes out null.
        String[] infos = storedText.substring(0, delimiter).split("#", -1);
        ContainerType container = null;
        for (ContainerType candidate : ContainerType.values()) {
            // Only the first character of the third part is compared; if nothing matches, the
            // container stays null.
            if (infos[2].charAt(0) == candidate.type) {
                container = candidate;
            }
        }
        return new TypeDescriptor(container, storedText.substring(delimiter + 1), classOf(infos[0]), classOf(infos[1]));
    }

    private static Class classOf(String name) {
        try {
            return name.length() == 0 ? null : Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown type " + name, e);
        }
    }
}
