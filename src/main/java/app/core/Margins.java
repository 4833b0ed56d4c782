/*
 * Four public margins, each starting as NaN, which no zero or other real margin value equals.
 */
package app.core;

public final class Margins extends MarginsBase
{
    public float top;
    public float bottom;
    public float right;
    public float left;

    public Margins()
    {
        this.top = Float.NaN;
        this.right = Float.NaN;
        this.bottom = Float.NaN;
        this.left = Float.NaN;
    }
}
