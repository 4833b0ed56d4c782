/*
 * Five constants whose ordinals run from IMMEDIATE first to priority last.
 */
package app.core;

public enum Priority
{
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
    priority
}
