/*
 * Base class holding a page's image, text and title resource ids.
 */
package app.core;

public abstract class PageDescriptor {
    public int imageResId;
    public int textResId;
    public int titleResId;
}
