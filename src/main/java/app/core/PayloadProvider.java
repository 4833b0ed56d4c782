/*
 * A single-method interface for objects that can supply a Payload.
 */
package app.core;

public interface PayloadProvider {
    Payload getPayload();
}
