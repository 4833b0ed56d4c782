/*
 * Holds one OkHttp connection in a package-visible field, with no methods.
 */
package app.core;

import com.squareup.okhttp.Connection;

public final class ConnectionHolder {

	Connection connection;

}
