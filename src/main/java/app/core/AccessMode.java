/*
 * Two access levels, reading and publishing, as plain enum constants.
 */
package app.core;

public enum AccessMode {
    READ,
    PUBLISH
}
