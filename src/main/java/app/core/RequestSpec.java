/*
 * Nests the Listener type that a running request reports to. Neither type declares any methods.
 */
package app.core;

/**
 * What a request asks for; its Listener hears how the request goes.
 */
public interface RequestSpec {
    interface Listener {
    }
}
