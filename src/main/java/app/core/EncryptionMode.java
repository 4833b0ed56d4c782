/*
 * Two constants, FULL and NONE, with no fields or methods of their own.
 */
package app.core;

/**
 * How much the key-value store logs: everything, or nothing.
 */
public enum EncryptionMode {
    FULL, NONE
}
