/*
 * An immutable name and string value; AdvertisingIdStore.track puts it into the event's attribute
 * map.
 */
package app.core;

/** A named value that goes with a tracked event (see AdvertisingIdStore.track). */
public final class Attribute {
    public final String name;
    public final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
