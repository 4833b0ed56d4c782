/*
 * Maps the lowercase type strings of store item JSON to constants, with UNKNOWN as the fallback.
 */
package app.core;

/**
 * The kind of a store item, as the "type" of its store JSON names it.
 */
public enum ItemType {
    INAPP("inapp"),
    SUBS("subs"),
    UNKNOWN(null);

    private final String type;

    ItemType(String type) {
        this.type = type;
    }

    /**
     * The item type of that store type; UNKNOWN for a null or unknown one.
     */
    public static ItemType fromType(String type) {
        for (ItemType itemType : values()) {
            // The comparison is exact and case-sensitive, so "INAPP" or a null input matches
            // nothing and falls through to UNKNOWN; the null check skips UNKNOWN's own null type.
            if (itemType.type != null && itemType.type.equals(type)) {
                return itemType;
            }
        }
        return UNKNOWN;
    }
}
