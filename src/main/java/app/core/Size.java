/*
 * Mutable width and height floats, both 0 until set.
 */
package app.core;

public final class Size
{
    public float width;
    public float height;
}
