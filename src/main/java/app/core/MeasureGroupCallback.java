/*
 * A marker that declares no members beyond what RequestCallback declares.
 */
package app.core;

public interface MeasureGroupCallback extends RequestCallback {
}
