package app.core;

/**
 * Position within the indices of an IntArraySource.
 */
public interface IndexCursor {
}
