/*
 * Single-method interface through which a LoginController is handed to whoever implements it.
 */
package app.core;

public interface Callback {
    void onResult(LoginController loginController);
}
