package app.core;

/**
 * What a ResultSupplier gives.
 */
public interface SuppliedResult {
}
