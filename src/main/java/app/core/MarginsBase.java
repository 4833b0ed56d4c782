package app.core;

/**
 * Base of the margin sets (Margins).
 */
public abstract class MarginsBase {
}
