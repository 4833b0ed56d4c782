/*
 * Single-method interface whose get returns a SuppliedResult on demand.
 */
package app.core;

public interface ResultSupplier {
    SuppliedResult get();
}
