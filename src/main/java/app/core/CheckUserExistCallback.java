/*
 * Adds no members; it only gives this RequestCallback its own type.
 */
package app.core;

public interface CheckUserExistCallback extends RequestCallback {
}
